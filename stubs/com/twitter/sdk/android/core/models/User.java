// Stand-in for Twitter Kit 3.x (sign-in is not rebuilt here): the account that verifyCredentials answers.
package com.twitter.sdk.android.core.models;

public class User {
	public final String idStr;
	public final String name;
	public final String email;

	public User(String idStr, String name, String email) {
		this.idStr = idStr;
		this.name = name;
		this.email = email;
	}
}
