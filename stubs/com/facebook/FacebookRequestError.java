// Stand-in for the Facebook SDK 4.x (sign-in is not rebuilt here): the error of a Graph request.
package com.facebook;

public class FacebookRequestError {
	private final FacebookException exception;

	FacebookRequestError(String message) {
		exception = new FacebookException(message);
	}

	public String getErrorMessage() {
		return exception.getMessage();
	}

	public FacebookException getException() {
		return exception;
	}
}
