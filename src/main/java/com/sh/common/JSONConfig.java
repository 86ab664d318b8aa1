package com.sh.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object. Missing keys read as null, or -1 for ints.
 */
public class JSONConfig {

	private final JSONObject json;

	private JSONConfig(JSONObject json) {
		this.json = json;
	}

	/**
	 * @return null where the text is not a JSON object
	 */
	public static JSONConfig parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONConfig(new JSONObject(text));
		} catch (JSONException e) {
			return null;
		}
	}

	public String getString(String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	public int getInt(String key) {
		return json.optInt(key, -1);
	}

	public JSONConfig getJSONObject(String key) {
		JSONObject object = json.optJSONObject(key);
		return object == null ? null : new JSONConfig(object);
	}

	public void add(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
