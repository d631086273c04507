/*
 * JSON body naming an app by the "ad" key and a list of short tag ids by the "tg" key. A
 * DeleteTagRequestPacket sends it after gzip and cipher.
 */
package com.obretor.push.packet;

import java.util.ArrayList;

import com.obretor.message.PushUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * {"ad":appid, "tg":[tag id...]}
 */
public final class DeleteTagBody extends Body {

    public int appId;
    public ArrayList<Short> tagIds;

    @Override
    protected final JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        // A JSONException is only logged, so the returned object may be missing one or both keys.
        try {
            json.put("ad", appId);
            json.put("tg", JsonArrays.toJsonArray(tagIds));
        } catch (JSONException ex) {
        	PushUtil.logException(ex);
        }
        return json;
    }

    @Override
    protected final void fromJson(JSONObject json) {
        // If "ad" is missing, getInt throws before either field is assigned, so both fields keep
        // their previous values.
        try {
            appId = json.getInt("ad");
            tagIds = JsonArrays.fromJsonArray(json.getJSONArray("tg"));
        } catch (JSONException ex) {
        	PushUtil.logException(ex);
        }
    }
}
