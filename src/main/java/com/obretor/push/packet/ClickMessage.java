package com.obretor.push.packet;

import org.json.JSONException;
import org.json.JSONObject;

import com.obretor.message.PushUtil;

/**
 * {"ms":push message JSON}
 */
public final class ClickMessage extends Body {

	public String message;

	@Override
	protected final JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("ms", message);
		} catch (JSONException ex) {
			PushUtil.logException(ex);
		}
		return json;
	}

	@Override
	protected final void fromJson(JSONObject json) {
		message = json.optString("ms", null);
	}
}
