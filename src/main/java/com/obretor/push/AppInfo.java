package com.obretor.push;

import com.obretor.message.PushUtil;
import com.obretor.push.packet.Body;
import com.obretor.push.packet.JsonArrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An app that embeds the push SDK.
 */
public final class AppInfo extends Body {

    public String packageName;

    public String appKey;

    /**
     * The installed app with the highest priority becomes the host.
     */
    public int priority;

    public ArrayList<Short> tags;

    public boolean suspended;

    @Override
    protected final JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("packageName", packageName);
            json.putOpt("appKey", appKey);
            json.put("priority", priority);
            if (tags != null) {
                json.put("tags", JsonArrays.toJsonArray(tags));
            }
            json.put("suspended", suspended);
        } catch (JSONException e) {
            PushUtil.logException(e);
        }
        return json;
    }

    @Override
    protected final void fromJson(JSONObject json) {
        packageName = json.optString("packageName", null);
        appKey = json.optString("appKey", null);
        priority = json.optInt("priority");
        suspended = json.optBoolean("suspended");
        JSONArray array = json.optJSONArray("tags");
        try {
            tags = array == null ? null : JsonArrays.fromJsonArray(array);
        } catch (JSONException e) {
            PushUtil.logException(e);
        }
    }
}
