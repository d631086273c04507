/*
 * Carries one statistics string under "st"; a null field is left out when writing, and a missing
 * key reads back as null rather than as an empty string.
 */
package com.obretor.push.packet;

import org.json.JSONException;
import org.json.JSONObject;

import com.obretor.message.PushUtil;

/**
 * {"st":statistics}
 */
public final class LogStatisticsBody extends Body {

	public String statistics;

	@Override
	protected final JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("st", statistics);
		} catch (JSONException ex) {
			PushUtil.logException(ex);
		}
		return json;
	}

	@Override
	protected final void fromJson(JSONObject json) {
		statistics = json.optString("st", null);
	}
}
