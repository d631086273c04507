/*
 * Static helpers that turn a list of short tag ids into a JSON array of ints and back again.
 */
package com.obretor.push.packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Converts lists of tag ids to and from JSON arrays.
 */
public final class JsonArrays {

	private JsonArrays() {
	}

	/**
	 * A null list gives an empty array rather than failing.
	 */
	public static JSONArray toJsonArray(ArrayList<Short> values) {
		JSONArray array = new JSONArray();
		if (values != null) {
			for (Short value : values) {
				array.put(value.intValue());
			}
		}
		return array;
	}

	/**
	 * Every element must be numeric or getInt throws; values are narrowed to short, so 70000
	 * becomes 4464.
	 */
	public static ArrayList<Short> fromJsonArray(JSONArray array) throws JSONException {
		ArrayList<Short> values = new ArrayList<Short>();
		for (int index = 0; index < array.length(); index++) {
			values.add((short) array.getInt(index));
		}
		return values;
	}
}
