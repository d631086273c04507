/*
 * Session fields returned after registering, under the same keys LoginBody adds except "nt"; null
 * fields are left out when writing, and missing keys read back as null.
 */
package com.obretor.push.packet;

import org.json.JSONException;
import org.json.JSONObject;

import com.obretor.message.PushUtil;

/**
 * {"ci":channel id, "ui":user id, "tk":token, "ck":client key}
 */
public final class RegisterResponseBody extends Body {

	public String channelId;
	public String userId;
	public String token;
	public String clientKey;

	@Override
	protected final JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("ci", channelId);
			json.putOpt("ui", userId);
			json.putOpt("tk", token);
			json.putOpt("ck", clientKey);
		} catch (JSONException ex) {
			PushUtil.logException(ex);
		}
		return json;
	}

	@Override
	protected final void fromJson(JSONObject json) {
		// Each read overwrites all four fields, so keys absent from the JSON clear earlier values.
		channelId = json.optString("ci", null);
		userId = json.optString("ui", null);
		token = json.optString("tk", null);
		clientKey = json.optString("ck", null);
	}
}
