// Stand-in for Twitter Kit 3.x (sign-in is not rebuilt here): the session of a signed-in account.
package com.twitter.sdk.android.core;

public class TwitterSession {
	private final String userId;

	public TwitterSession(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
