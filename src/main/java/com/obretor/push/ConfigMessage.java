package com.obretor.push;

import com.obretor.message.PushUtil;
import com.obretor.push.packet.Body;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CONFIGURE message: command and param, each RSA-encrypted and Base64-encoded.
 */
public final class ConfigMessage extends Body {

    public String command;

    public String param;

    @Override
    protected final JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("command", command);
            json.putOpt("param", param);
        } catch (JSONException e) {
            PushUtil.logException(e);
        }
        return json;
    }

    @Override
    protected final void fromJson(JSONObject json) {
        command = json.optString("command", null);
        param = json.optString("param", null);
    }
}
