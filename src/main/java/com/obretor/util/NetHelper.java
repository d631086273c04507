/*
 * Static network helpers. One obtains the device's network-based location and keeps it in
 * AppStore, one sends a URL-encoded form POST and returns the response body, and one decides when
 * to refresh IP-based region data; IpLookupTask does that lookup and parseRegion decodes its
 * reply. Failures are logged through PushUtil and turned into empty, null or unchanged results
 * instead of exceptions. The class also serves as the base for NetDetail and NetResult, which
 * inherit its primary and secondary fields.
 */
package com.obretor.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.obretor.message.PushUtil;
import com.obretor.push.AppStore;
import com.obretor.push.packet.Region;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetHelper {

    public String primary;

    public String secondary;

    /**
     * 读取上次网络定位并订阅网络定位更新
     * @return 没有Context时为false
     */
    public static boolean requestLocation() {
        // Without a Context stored in AppStore no LocationManager can be obtained, so the call
        // reports false.
        Context context = AppStore.getContext();
        if (context == null) {
            return false;
        }
        LocationManager lm = (LocationManager)
        context.getSystemService(Context.LOCATION_SERVICE);

        Location location;
        try {
            // Only the network provider is used. On a device without it nothing is read or
            // subscribed, yet true is still returned.
            if (lm.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                saveLocation(location);
                // Asks for updates no more often than every 10 minutes (10 * 60 * 1000 = 600000
                // ms) and only after a move of at least 100 metres; each update goes to a new
                // LocationUpdateListener.
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        10 * 60 * 1000L, 100.0F, new LocationUpdateListener());
            }
        } catch (Exception e) {
            // Any failure, such as a missing location permission, is logged and swallowed.
            PushUtil.logException(e);
        }

        return true;
    }

    /**
     * 
     * @param location 位置
     */
    static void saveLocation(final Location location) {
        // A null location, which getLastKnownLocation gives when no fix is cached, is ignored.
        if (location != null) {
            AppStore.setLongitude(location.getLongitude());
            AppStore.setLatitude(location.getLatitude());
            PushUtil.setGpsLocation(AppStore.getContext(), location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * 以表单方式发送POST请求
     * @param urlPath URL
     * @param params 参数
     */
    public static String postForm(final String urlPath, final Map<String, String> params) {
        URL url;
        HttpURLConnection conn;
        OutputStream outStream;
        OutputStreamWriter outStreamWriter;
        String resultData = "";
        String postData;
        int responseCode;
        // An empty URL or an empty parameter map returns "" without opening a connection.
        if (TextUtils.isEmpty(urlPath) || params.size() == 0) {
            return resultData;
        }
        try {
            url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // post请求是要用的
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            StringBuilder sb = new StringBuilder();
            // Each key and value is URL-encoded as UTF-8 and joined as key=value&. For example,
            // {a=1, b=x y} gives "a=1&b=x+y&", in the order of the map's key iteration.
            for (String strKey : params.keySet()) {
                sb.append(URLEncoder.encode(strKey, "UTF-8")).append("=")
                        .append(URLEncoder.encode(params.get(strKey), "UTF-8")).append("&");
            }
            // Cuts off the trailing ampersand, turning the example into "a=1&b=x+y". Since the
            // encoded text is pure ASCII, its character count equals its byte count, which the
            // Content-Length header relies on.
            postData = (String) sb.subSequence(0, sb.lastIndexOf("&"));
            // 设置请求的头
            conn.setRequestProperty("Content-Length", String.valueOf(postData.length()));
            // 设置请求体输出流向
            outStream = conn.getOutputStream();
            // 输出请求的参数,新建一个OutputStreamWriter对象将它关联到一个OutputStream对象
            outStreamWriter = new OutputStreamWriter(outStream);
            // 输入请求的参数
            outStreamWriter.write(postData);
            outStreamWriter.flush();
            outStreamWriter.close();
            responseCode = conn.getResponseCode();
            PushUtil.log("HttpUtilpostJson responseCode is", String.valueOf(responseCode));
            // A non-200 status is only logged; the body is still read below.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                PushUtil.log("HttpUtil, POST json got response code: ", String.valueOf(responseCode));
            }
            // For statuses of 400 and up, reading the input stream throws, and readResponse turns
            // that into null. Callers therefore get null in that case, "" when the request could
            // not be set up, and the body otherwise.
            resultData = readResponse(conn);
        } catch (final Exception e) {
            PushUtil.logException(e);
        }
        return resultData;
    }

    /**
     * 
     * @param conn 链接
     */
    private static String readResponse(final URLConnection conn) {
        String str = null;
        // try-with-resources closes the stream; an IOException yields null.
        try (InputStream in = conn.getInputStream()) {
            str = readStream(in);
        } catch (IOException e) {
            PushUtil.logException(e);
        }
        return str;
    }

    /**
     * 
     * @param in 输入流
     */
    static String readStream(final InputStream in) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int len = 0;
        byte[] buffer = new byte[4096];
        try {
            // Reads in 4096-byte chunks until read signals the end of the stream with -1.
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // An I/O error mid-stream keeps the bytes already read, so a partial body can still be
            // returned.
            PushUtil.logException(e);
        }
        // The bytes are decoded as UTF-8 regardless of any charset the response declares.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * start background establish ip info
     */
    public static void refreshRegionIfStale(final String ip) {
        long regionUpdateTime = AppStore.getRegionUpdateTime();
        // Starts a lookup only when the last update is more than 6 hours old (21600000 ms), so a
        // stored time of 0 is always stale. The time is written only after a successful lookup, so
        // failures are retried on the next call.
        if (System.currentTimeMillis() - 6 * 60 * 60 * 1000L > regionUpdateTime) {
            new IpLookupTask().execute(ip);
        }
    }

    /**
     * 
     * @param json JSON字符串
     */
    static Region parseRegion(final String json) {
        Region re = null;
        if (json == null) {
            // Null input, which a failed lookup produces, yields no Region.
            return null;
        }
        try {
            // Text that is not a JSON object, including the empty string, throws and is logged,
            // and null is returned; a code other than 0 also returns null.
            JSONObject result = new JSONObject(json);
            // code为0时从data中读取地区
            if (result.getInt("code") == 0) {
                JSONObject dataObject = result.getJSONObject("data");
                if (dataObject == null) {
                    return null;
                }
                re = new Region();
                re.country = dataObject.getString("country");
                re.region = dataObject.getString("region");
                re.city = dataObject.getString("city");
            }
        } catch (JSONException e) {
            PushUtil.logException(e);
        }
        return re;
    }
}
