package com.facebook.android;

import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Facebook SDK's legacy JSON helper. */
public final class Util {

	/** Parses a Graph answer; an error answer throws its message. */
	public static JSONObject parseJson(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) throw new FacebookException(json.getJSONObject("error").optString("message"));
		return json;
	}
}
