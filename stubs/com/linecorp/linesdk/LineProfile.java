// Stand-in for the LINE SDK 5.x (sign-in is not rebuilt here): the profile of the signed-in account.
package com.linecorp.linesdk;

public class LineProfile {
	private final String userId;
	private final String displayName;

	public LineProfile(String userId, String displayName) {
		this.userId = userId;
		this.displayName = displayName;
	}

	public String getUserId() {
		return userId;
	}

	public String getDisplayName() {
		return displayName;
	}
}
