package com.obretor.push.packet;

import org.json.JSONException;
import org.json.JSONObject;

import com.obretor.message.PushUtil;

/**
 * {"ak":app key}
 */
public final class AddAppBody extends Body {

	public String appKey;

	@Override
	protected final JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("ak", appKey);
		} catch (JSONException ex) {
			PushUtil.logException(ex);
		}
		return json;
	}

	@Override
	protected final void fromJson(JSONObject json) {
		appKey = json.optString("ak", null);
	}
}
