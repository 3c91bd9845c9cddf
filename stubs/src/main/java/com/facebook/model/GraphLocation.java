package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's Graph location, backed by the JSON that the Graph answered. */
public class GraphLocation extends GraphObject {

	public GraphLocation(JSONObject json) {
		super(json);
	}

	public String getCountry() {
		return getString("country");
	}

	public String getState() {
		return getString("state");
	}

	public String getCity() {
		return getString("city");
	}
}
