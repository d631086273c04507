/*
 * Device and app details sent at registration, written to and read from one JSON object; LoginBody
 * extends this class and calls these methods first, so both sets of keys share the object.
 */
package com.obretor.push.packet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obretor.message.PushUtil;

/**
 * {"df":fingerprint, "ak":[app key...], "on":operator, "ov":os version,
 * "bd":brand, "md":model, "sv":sdk version, "ss":screen size}
 */
public class RegisterBody extends Body {

	public String deviceFingerprint;
	public List<String> appKeys;
	public String operatorName;
	public String osVersion;
	public String brand;
	public String model;
	public String sdkVersion;
	public String screenSize;

	@Override
	protected JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("df", deviceFingerprint);
			// "ak" is always written, as an empty array when appKeys is null, so readers always
			// find the key.
			json.put("ak", new JSONArray(appKeys == null ? new ArrayList<String>() : appKeys));
			json.putOpt("on", operatorName);
			json.putOpt("ov", osVersion);
			json.putOpt("bd", brand);
			json.putOpt("md", model);
			json.putOpt("sv", sdkVersion);
			json.putOpt("ss", screenSize);
		} catch (JSONException ex) {
			PushUtil.logException(ex);
		}
		return json;
	}

	@Override
	protected void fromJson(JSONObject json) {
		deviceFingerprint = json.optString("df", null);
		// A fresh list on every read, empty when "ak" is missing, so appKeys is never null after
		// fromJson.
		appKeys = new ArrayList<String>();
		JSONArray keys = json.optJSONArray("ak");
		for (int index = 0; keys != null && index < keys.length(); index++) {
			// Non-string elements come back as their text, e.g. 5 becomes "5".
			appKeys.add(keys.optString(index));
		}
		operatorName = json.optString("on", null);
		osVersion = json.optString("ov", null);
		brand = json.optString("bd", null);
		model = json.optString("md", null);
		sdkVersion = json.optString("sv", null);
		screenSize = json.optString("ss", null);
	}
}
