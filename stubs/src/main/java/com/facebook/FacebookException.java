package com.facebook;

/** Stand-in for the Facebook SDK's exception: a failed login, request or dialog. */
public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
