// Stand-in for the LINE SDK 5.x (sign-in is not rebuilt here): the result of a login.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
	private final LineApiResponseCode responseCode;
	private final LineProfile lineProfile;
	private final LineIdToken lineIdToken;

	LineLoginResult(LineApiResponseCode responseCode, LineProfile lineProfile, LineIdToken lineIdToken) {
		this.responseCode = responseCode;
		this.lineProfile = lineProfile;
		this.lineIdToken = lineIdToken;
	}

	public LineApiResponseCode getResponseCode() {
		return responseCode;
	}

	public LineProfile getLineProfile() {
		return lineProfile;
	}

	public LineIdToken getLineIdToken() {
		return lineIdToken;
	}
}
