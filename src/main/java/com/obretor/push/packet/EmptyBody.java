/*
 * Body with no fields: it writes a fresh empty JSON object each time and ignores whatever it
 * reads.
 */
package com.obretor.push.packet;

import org.json.JSONObject;

/**
 * A body without fields: {}
 */
public final class EmptyBody extends Body {

	@Override
	protected final JSONObject toJsonObject() {
		return new JSONObject();
	}

	@Override
	protected final void fromJson(JSONObject json) {
	}
}
