// Stand-in for the LINE SDK 5.x (sign-in is not rebuilt here): the ID token, with the email when granted.
package com.linecorp.linesdk;

public class LineIdToken {
	private final String email;

	public LineIdToken(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}
}
