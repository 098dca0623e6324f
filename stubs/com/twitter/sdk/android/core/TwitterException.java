// Stand-in for Twitter Kit 3.x (sign-in is not rebuilt here): TwitterException.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
	public TwitterException(String message) {
		super(message);
	}
}
