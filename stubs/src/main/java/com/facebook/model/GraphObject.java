package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's Graph object, backed by the JSON that the Graph answered. */
public class GraphObject {

	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	/** The value under name, or null when there is none. */
	public Object getProperty(String name) {
		return json.isNull(name) ? null : json.opt(name);
	}

	final String getString(String name) {
		Object value = getProperty(name);
		return value == null ? null : value.toString();
	}
}
