package com.obretor.push;

import com.obretor.message.PushUtil;
import com.obretor.push.packet.Body;
import com.obretor.push.packet.ClickMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command between the apps' receivers and push services; its JSON is the intent's PAYLOAD.
 */
public final class PushCommand extends Body {

    public String command;

    public String packageName;

    public String param;

    /**
     * AppInfo for register, ClickMessage for push, intercept_push and click.
     */
    public Body body;

    @Override
    protected final JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("command", command);
            json.putOpt("packageName", packageName);
            json.putOpt("param", param);
            if (body != null) {
                json.put("body", new JSONObject(body.toJson()));
            }
        } catch (JSONException e) {
            PushUtil.logException(e);
        }
        return json;
    }

    @Override
    protected final void fromJson(JSONObject json) {
        command = json.optString("command", null);
        packageName = json.optString("packageName", null);
        param = json.optString("param", null);
        JSONObject bodyJson = json.optJSONObject("body");
        body = null;
        if (bodyJson != null && "register".equals(command)) {
            body = new AppInfo();
        } else if (bodyJson != null && ("push".equals(command) || "intercept_push".equals(command)
                || "click".equals(command))) {
            body = new ClickMessage();
        }
        if (body != null) {
            body.parse(bodyJson.toString());
        }
    }
}
