package com.obretor.push.packet;

import org.json.JSONException;
import org.json.JSONObject;

import com.obretor.message.PushUtil;

/**
 * The JSON body of a packet or of a command.
 */
public abstract class Body {

	protected abstract JSONObject toJsonObject();

	protected abstract void fromJson(JSONObject json);

	/**
	 * Fill this body from JSON text; empty text leaves it as it is.
	 */
	public void parse(String json) {
		if (json == null || json.length() == 0) {
			return;
		}
		try {
			fromJson(new JSONObject(json));
		} catch (JSONException e) {
			PushUtil.logException(e);
		}
	}

	public String toJson() {
		return toJsonObject().toString();
	}
}
