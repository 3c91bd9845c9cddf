package com.facebook;

/** Stand-in for the Facebook SDK's audience of what a session publishes. */
public enum SessionDefaultAudience {
	FRIENDS
}
