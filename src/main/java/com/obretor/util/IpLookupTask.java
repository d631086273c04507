/*
 * Looks up region information for an IP address over HTTP on a background thread. Back on the main
 * thread, it stores the parsed country, region and city in AppStore, along with the time of the
 * update. NetHelper.refreshRegionIfStale starts it, and NetHelper.parseRegion turns the response
 * text into a Region.
 */
package com.obretor.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obretor.message.PushUtil;
import com.obretor.push.AppStore;
import com.obretor.push.packet.Region;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * 后台按IP查询地区信息
 */
final class IpLookupTask extends AsyncTask<String, Void, String> {

    /**
     * @see android.os.AsyncTask#doInBackground(Object[])
     */
    @Override
    protected final String doInBackground(final String... params) {
        // Runs off the main thread, so the blocking network read happens here.
        return lookupIpInfo(params);
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    protected final void onPostExecute(final String result) {
        // Runs on the main thread. The result is null after a network error and empty when no IP
        // was given, and parseRegion returns null for both. Nothing is stored in that case and the
        // update time stays old, so the next stale check retries.
        Region region = NetHelper.parseRegion(result);
        if (region != null) {
            AppStore.setRegion(region);
            AppStore.setRegionUpdateTime(System.currentTimeMillis());
            PushUtil.setLocation(AppStore.getContext(), region.getLocation());
        }
    }

    private static String lookupIpInfo(String... params) {
        String result = "";
        try {
            String ip = params[0];
            // An empty or null IP skips the request and returns the empty string.
            if (!TextUtils.isEmpty(ip)) {
                URL url = new URL("http://ip.taobao.com/service/getIpInfo.php?ip=" + ip);
                URLConnection urlcon = url.openConnection();
                try (BufferedReader br = new BufferedReader(new InputStreamReader(urlcon.getInputStream()))) {
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                }
            }
        } catch (IOException e) {
            PushUtil.logException(e);
            // Null distinguishes a failed request from the empty result of a skipped one.
            result = null;
        }
        return result;
    }

}
