/*
 * Extends the register body with session fields so that one JSON object carries both: the parent
 * fills in its keys first and this class adds its own to the same object, in both directions.
 */
package com.obretor.push.packet;

import org.json.JSONException;
import org.json.JSONObject;

import com.obretor.message.PushUtil;

/**
 * The register fields and {"ci":channel id, "nt":network type, "ui":user id,
 * "tk":token, "ck":client key}
 */
public final class LoginBody extends RegisterBody {

	public String channelId;
	public int networkType;
	public String userId;
	public String token;
	public String clientKey;

	@Override
	protected final JSONObject toJsonObject() {
		JSONObject json = super.toJsonObject();
		try {
			json.putOpt("ci", channelId);
			// put, not putOpt, so "nt" is always written, even when it is 0.
			json.put("nt", networkType);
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
		super.fromJson(json);
		channelId = json.optString("ci", null);
		// A missing "nt" reads as 0.
		networkType = json.optInt("nt");
		userId = json.optString("ui", null);
		token = json.optString("tk", null);
		clientKey = json.optString("ck", null);
	}
}
