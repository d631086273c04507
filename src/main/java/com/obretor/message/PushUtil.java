package com.obretor.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obretor.push.AppStore;
import com.obretor.push.PushCommand;
import com.obretor.push.packet.ClickMessage;
import com.obretor.util.NetDetail;
import com.obretor.util.NetworkType;

import org.json.JSONArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

/**
 * Helpers of the push plug-in: logging, plug-in calls, results, notifications and device data.
 */
public final class PushUtil {

    private static final String TAG = "obretor";

    /**
     * The public half of the key pair that CONFIGURE messages are encrypted with (X.509, Base64).
     */
    private static final String CONFIG_PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDT/gEa8w3oCbhxyuJrKF71SbcmxS9dcrJcXelrRGTmGQCEkd/hsBtDVYrxcXlIQCxH0mG1GV17CkOJnaNf8eDGh5Szm/2W8yVUjoarAUu83Zkj8yF1eI3w2HgAImEvN1djfWijOKVHKj8KgbmH43Vy4Bu5bMyI7EiyhTjr/aOUmQIDAQAB";

    private PushUtil() {
    }

    /**
     * Logging is on where the "obretor" tag is loggable at DEBUG.
     */
    public static boolean isLogEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String tag, String msg) {
        if (isLogEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable.toString(), throwable);
    }

    public static void logCrash(String stackTrace) {
        Log.e(TAG, stackTrace);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("obretor_push", Context.MODE_PRIVATE);
    }

    /**
     * Creates an instance of a plug-in class through the context's class loader.
     * @return null when the plug-in is absent
     */
    public static Object newPluginInstance(Context context, String className) {
        try {
            return Class.forName(className, true, context.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            log(TAG, "plug-in absent: " + className);
            return null;
        }
    }

    /**
     * @return what the method returns, or null when it cannot be called
     */
    public static Object invokeMethod(Object target, String name, Class<?>[] params, Object[] args) {
        try {
            return target.getClass().getMethod(name, params).invoke(target, args);
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }

    /**
     * Hands the intent to the stat plug-in's receiver.
     */
    public static void dispatchReceive(Context context, Intent intent) {
        Object receiver = newPluginInstance(context, "com.obretor.stat.api.StatReceiver");
        if (receiver != null) {
            invokeMethod(receiver, "onReceive", new Class<?>[] {Context.class, Intent.class},
                    new Object[] {context, intent});
        }
    }

    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NOT_CONNECTED;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.WIFI_CONNECTED;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.MOBILE_2G_CONNECTED;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.MOBILE_4G_CONNECTED;
            default:
                return NetworkType.MOBILE_3G_CONNECTED;
        }
    }

    public static int getNetworkTypeOrdinal(Context context) {
        return getNetworkType(context).ordinal();
    }

    /**
     * Broadcasts the result of a command to the app that asked for it.
     */
    public static void sendResult(Context context, NetDetail nd) {
        Intent intent = new Intent("com.obretor.action.RESULT");
        intent.setPackage(nd.packageName);
        intent.putExtra("command", nd.command);
        intent.putExtra("errorCode", nd.errorCode);
        intent.putExtra("message", nd.message);
        intent.putExtra("result", nd.result);
        context.sendBroadcast(intent);
    }

    public static void sendUnregisterError(Context context, String packageName, String command) {
        NetDetail nd = new NetDetail();
        nd.command = command;
        nd.packageName = packageName;
        nd.errorCode = 4;
        nd.message = "Unregister error";
        sendResult(context, nd);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void wakeUpApp(Context context, String packageName) {
        if (packageName != null) {
            Intent intent = new Intent("com.obretor.action.PICKUP");
            intent.setPackage(packageName);
            context.sendBroadcast(intent);
        }
    }

    public static String shortSetToJson(Set<Short> set) {
        return set == null ? null : new JSONArray(set).toString();
    }

    public static boolean isStatEnabled(Context context) {
        return prefs(context).getBoolean("statEnabled", true);
    }

    public static void setStatEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("statEnabled", enabled).apply();
    }

    /**
     * Keeps the requests that another app synced.
     */
    public static void restoreRequests(String requests) {
        prefs(AppStore.getContext()).edit().putString("requests", requests).apply();
    }

    /**
     * Posts the push message; a tap sends intercept_push with the same message to this app's receiver.
     */
    public static void showNotification(ClickMessage msg, Context context) {
        PushMessage message = new PushMessage();
        message.parse(msg.message);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(TAG, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        PushCommand cmd = new PushCommand();
        cmd.command = "intercept_push";
        cmd.packageName = context.getPackageName();
        cmd.body = msg;
        Intent click = new Intent("com.obretor.action.BROADCAST");
        click.setPackage(context.getPackageName());
        click.putExtra("com.obretor.PAYLOAD", cmd.toJson());
        int id = (int) System.currentTimeMillis();
        PendingIntent pending = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, TAG) : new Notification.Builder(context);
        int defaults = (message.sound ? Notification.DEFAULT_SOUND : 0)
                | (message.vibrate ? Notification.DEFAULT_VIBRATE : 0);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.title)
                .setContentText(message.content)
                .setDefaults(defaults)
                .setOngoing(message.unremovable)
                .setAutoCancel(!message.unremovable)
                .setContentIntent(pending);
        Notification notification = builder.build();
        if (message.unremovable) {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        nm.notify(message.tag, id, notification);
    }

    /**
     * Decrypts with the CONFIGURE key pair's public key.
     * @return null when the data does not decrypt
     */
    public static String rsaDecrypt(byte[] data) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(CONFIG_PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }

    public static String getDeviceFingerprint(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return md5Hex(androidId + Build.MANUFACTURER + Build.MODEL);
    }

    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static byte[] gzip(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        } catch (IOException e) {
            logException(e);
            return null;
        }
        return out.toByteArray();
    }

    public static byte[] gunzip(byte[] data) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } catch (IOException e) {
            logException(e);
            return null;
        }
    }

    public static byte[] md5Bytes(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            logException(e);
            return null;
        }
    }

    public static String md5Hex(String text) {
        byte[] digest = md5Bytes(text);
        if (digest == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static void setLocation(Context context, String location) {
        prefs(context).edit().putString("location", location).apply();
    }

    public static void setGpsLocation(Context context, double latitude, double longitude) {
        prefs(context).edit().putString("gpsLocation", latitude + "," + longitude).apply();
    }
}
