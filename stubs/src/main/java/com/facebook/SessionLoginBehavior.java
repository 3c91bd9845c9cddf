package com.facebook;

/** Stand-in for the Facebook SDK's login behaviour. The stand-in has one way to log in. */
public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
