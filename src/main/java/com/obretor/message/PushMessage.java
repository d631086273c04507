/*
 * Carries one push notification and converts it to JSON in two shapes. toJson writes readable key
 * names, while toJsonObject and fromJson use short two-letter keys, so only the short form
 * round-trips through this class. The sound, vibrate and unremovable flags travel in a nested
 * notification-style object, and the open-app, URL and intent targets travel in a nested
 * click-action object. JSON errors are logged through PushUtil instead of being thrown, so a
 * failure can leave the output or the fields only partly filled.
 */
package com.obretor.message;

import com.obretor.push.packet.Body;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushMessage extends Body {

    /**
     * 通知内容，必须
     */
    public String content;

    /**
     * 通知标题，可选
     */
    public String title;

    /**
     * 扩展参数，可选
     */
    private String extra;

    /**
     * 通知声音
     */
    public boolean sound;

    /**
     * 通知震动
     */
    public boolean vibrate;

    /**
     * 不可清除
     */
    public boolean unremovable;

    /**
     * 打开应用
     */
    public boolean openApp;

    /**
     * 打开URL，可选
     */
    public String openUrl;

    /**
     * 打开Intent，可选
     */
    public String openIntent;

    /**
     * 通知标记，可选
     */
    public String tag;

    /**
     * 以完整字段名转为JSON字符串
     */
    public final String toJson() {
        JSONObject object = new JSONObject();
        try {
            // putOpt skips null values, so unset optional strings are left out of the output. The
            // boolean flags box to non-null values and are always written, and so are both nested
            // objects.
            object.put("content", content);
            object.putOpt("title", title);
            JSONObject notiObject = new JSONObject();
            notiObject.putOpt("sound", sound);
            notiObject.putOpt("vibrate", vibrate);
            notiObject.putOpt("unremovable", unremovable);
            object.putOpt("notif_style", notiObject);
            object.putOpt("extra", extra);
            JSONObject clickObject = new JSONObject();
            clickObject.putOpt("open_app", openApp);
            clickObject.putOpt("open_url", openUrl);
            clickObject.putOpt("open_intent", openIntent);
            object.putOpt("click_action", clickObject);
            object.putOpt("tag", tag);
        } catch (JSONException e) {
            PushUtil.logException(e);
        }
        return object.toString();
    }

    /**
     * @see com.obretor.push.packet.Body#toJsonObject()
     */
    @Override
    protected final JSONObject toJsonObject() {
        // Builds the same layout as toJson but with the short keys that fromJson reads back; for
        // example, title becomes "tt" and the click-action object becomes "ca".
        JSONObject object = new JSONObject();
        try {
            object.put("ct", content);
            object.putOpt("tt", title);
            JSONObject notiObject = new JSONObject();
            notiObject.putOpt("sd", sound);
            notiObject.putOpt("sk", vibrate);
            notiObject.putOpt("rm", unremovable);
            object.putOpt("ns", notiObject);
            object.putOpt("an", extra);
            JSONObject clickObject = new JSONObject();
            clickObject.putOpt("oa", openApp);
            clickObject.putOpt("ul", openUrl);
            clickObject.putOpt("it", openIntent);
            object.putOpt("ca", clickObject);
            object.putOpt("tg", tag);
        } catch (JSONException e) {
            PushUtil.logException(e);
        }
        return object;
    }

    /**
     * @see com.obretor.push.packet.Body#fromJson(org.json.JSONObject)
     */
    @Override
    protected final void fromJson(JSONObject object) {
        try {
            // A missing "ct" is logged and leaves content unchanged; the rest of the parse still
            // runs.
            content = object.getString("ct");
        } catch (JSONException e) {
            PushUtil.logException(e);
        }
        // The null fallback keeps absent optional fields null instead of turning them into empty
        // strings.
        title = object.optString("tt", null);
        extra = object.optString("an", null);
        tag = object.optString("tg", null);
        try {
            // If "ns" is absent the three flags keep their previous values; if it is present, a
            // flag missing inside it reads as false.
            JSONObject notiObject = object.getJSONObject("ns");
            sound = notiObject.optBoolean("sd");
            vibrate = notiObject.optBoolean("sk");
            unremovable = notiObject.optBoolean("rm");
        } catch (JSONException e) {
            PushUtil.logException(e);
        }
        try {
            // Same handling as "ns": without "ca" the click fields keep their values, and a
            // missing URL or intent inside it becomes null.
            JSONObject clickObject = object.getJSONObject("ca");
            openApp = clickObject.optBoolean("oa");
            openUrl = clickObject.optString("ul", null);
            openIntent = clickObject.optString("it", null);
        } catch (JSONException e) {
            PushUtil.logException(e);
        }
    }

}
