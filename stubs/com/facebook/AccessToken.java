// Stand-in for the Facebook SDK 4.x (sign-in is not rebuilt here): AccessToken, the token of the signed-in account.
package com.facebook;

public class AccessToken {
	private static AccessToken current;
	final String userId;

	public AccessToken(String userId) {
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}
}
