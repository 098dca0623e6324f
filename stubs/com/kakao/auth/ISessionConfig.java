// Stand-in for the Kakao SDK v1 (sign-in is not rebuilt here): the session settings an app hands in.
package com.kakao.auth;

public interface ISessionConfig {
	AuthType[] getAuthTypes();

	boolean isUsingWebviewTimer();

	boolean isSecureMode();

	ApprovalType getApprovalType();

	boolean isSaveFormData();
}
