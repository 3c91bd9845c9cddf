package com.facebook;

/** Stand-in for the Facebook SDK's request error: the code and message that the Graph answered. */
public class FacebookRequestError {

	private final int errorCode;
	private final String errorMessage;
	private final FacebookException exception;

	FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.exception = new FacebookException(errorMessage);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public FacebookException getException() {
		return exception;
	}
}
