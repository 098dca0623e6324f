// Stand-in for the Facebook SDK 4.x (sign-in is not rebuilt here): FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
