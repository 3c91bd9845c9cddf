/*
 * Getters read fields of the wrapped JSON, giving null when absent or JSON null.
 */
package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's Graph user, backed by the JSON that the Graph answered. */
public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getString("id");
	}

	public String getName() {
		return getString("name");
	}

	public String getFirstName() {
		return getString("first_name");
	}

	public String getMiddleName() {
		return getString("middle_name");
	}

	public String getLastName() {
		return getString("last_name");
	}

	public String getUsername() {
		return getString("username");
	}

	public String getBirthday() {
		return getString("birthday");
	}

	public String getLink() {
		return getString("link");
	}

	public GraphLocation getLocation() {
		JSONObject location = getInnerJSONObject().optJSONObject("location");
		return location == null ? null : new GraphLocation(location);
	}
}
