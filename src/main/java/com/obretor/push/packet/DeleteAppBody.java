/*
 * Serialises a single app id under the key "ad" and reads it back through the Body JSON hooks; a
 * missing or non-numeric "ad" reads as 0.
 */
package com.obretor.push.packet;

import org.json.JSONException;
import org.json.JSONObject;

import com.obretor.message.PushUtil;

/**
 * {"ad":app id}
 */
public final class DeleteAppBody extends Body {

	public int appId;

	@Override
	protected final JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("ad", appId);
		} catch (JSONException ex) {
			PushUtil.logException(ex);
		}
		return json;
	}

	@Override
	protected final void fromJson(JSONObject json) {
		appId = json.optInt("ad");
	}
}
