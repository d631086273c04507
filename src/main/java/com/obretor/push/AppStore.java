package com.obretor.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.obretor.message.PushUtil;
import com.obretor.push.packet.Body;
import com.obretor.push.packet.Region;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's push data, kept in its SharedPreferences. The host, the apps and the four ids
 * form the service data, which the host's service shares with every app as one JSON document.
 */
public final class AppStore {

    private static final String[] SERVICE_IDS = {"host", "channelId", "userId", "token", "clientKey"};

    private static Context context;

    private AppStore() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("obretor_push", Context.MODE_PRIVATE);
    }

    public static String getHostPackage() {
        return prefs().getString("host", null);
    }

    public static void setHostPackage(String packageName) {
        prefs().edit().putString("host", packageName).apply();
    }

    public static String getChannelId() {
        return prefs().getString("channelId", null);
    }

    public static String getUserId() {
        return prefs().getString("userId", null);
    }

    public static String getToken() {
        return prefs().getString("token", null);
    }

    public static String getClientKey() {
        return prefs().getString("clientKey", null);
    }

    /**
     * Replaces the service data with the given JSON document.
     * @return false when it is not valid JSON
     */
    public static boolean setServiceData(String json) {
        try {
            JSONObject data = new JSONObject(json);
            SharedPreferences.Editor editor = prefs().edit();
            for (String key : SERVICE_IDS) {
                editor.putString(key, data.optString(key, null));
            }
            JSONArray apps = data.optJSONArray("apps");
            editor.putString("apps", apps == null ? "[]" : apps.toString());
            return editor.commit();
        } catch (JSONException e) {
            PushUtil.logException(e);
            return false;
        }
    }

    public static List<Body> getApps() {
        List<Body> apps = new ArrayList<Body>();
        try {
            JSONArray array = new JSONArray(prefs().getString("apps", "[]"));
            for (int index = 0; index < array.length(); index++) {
                AppInfo app = new AppInfo();
                app.fromJson(array.getJSONObject(index));
                apps.add(app);
            }
        } catch (JSONException e) {
            PushUtil.logException(e);
        }
        return apps;
    }

    private static boolean saveApps(List<Body> apps) {
        JSONArray array = new JSONArray();
        for (Body app : apps) {
            array.put(((AppInfo) app).toJsonObject());
        }
        return prefs().edit().putString("apps", array.toString()).commit();
    }

    public static AppInfo getApp(String packageName) {
        for (Body body : getApps()) {
            AppInfo app = (AppInfo) body;
            if (app.packageName != null && app.packageName.equals(packageName)) {
                return app;
            }
        }
        return null;
    }

    /**
     * Adds the app, or replaces the saved app of the same package.
     */
    public static boolean saveApp(AppInfo app) {
        List<Body> apps = getApps();
        removeFrom(apps, app.packageName);
        apps.add(app);
        return saveApps(apps);
    }

    public static void removeApp(String packageName) {
        List<Body> apps = getApps();
        removeFrom(apps, packageName);
        saveApps(apps);
    }

    private static void removeFrom(List<Body> apps, String packageName) {
        for (int index = apps.size() - 1; index >= 0; index--) {
            String saved = ((AppInfo) apps.get(index)).packageName;
            if (saved != null && saved.equals(packageName)) {
                apps.remove(index);
            }
        }
    }

    public static List<String> getAppKeys() {
        List<String> keys = new ArrayList<String>();
        for (Body app : getApps()) {
            if (((AppInfo) app).appKey != null) {
                keys.add(((AppInfo) app).appKey);
            }
        }
        return keys;
    }

    public static void suspendPush(String packageName) {
        setSuspended(packageName, true);
    }

    public static void resumePush(String packageName) {
        setSuspended(packageName, false);
    }

    private static void setSuspended(String packageName, boolean suspended) {
        AppInfo app = getApp(packageName);
        if (app != null) {
            app.suspended = suspended;
            saveApp(app);
        }
    }

    public static boolean isPushSuspended(String packageName) {
        AppInfo app = getApp(packageName);
        return app != null && app.suspended;
    }

    public static void setRegion(Region region) {
        prefs().edit().putString("country", region.country).putString("region", region.region)
                .putString("city", region.city).apply();
    }

    public static long getRegionUpdateTime() {
        return prefs().getLong("regionUpdateTime", 0L);
    }

    public static void setRegionUpdateTime(long time) {
        prefs().edit().putLong("regionUpdateTime", time).apply();
    }

    public static void setLongitude(double longitude) {
        prefs().edit().putString("longitude", String.valueOf(longitude)).apply();
    }

    public static void setLatitude(double latitude) {
        prefs().edit().putString("latitude", String.valueOf(latitude)).apply();
    }
}
