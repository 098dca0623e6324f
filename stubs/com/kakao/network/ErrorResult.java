// Stand-in for the Kakao SDK v1 (sign-in is not rebuilt here): the error of a request.
package com.kakao.network;

public class ErrorResult {
	private final String errorMessage;

	public ErrorResult(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
