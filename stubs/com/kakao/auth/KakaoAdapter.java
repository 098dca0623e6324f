// Stand-in for the Kakao SDK v1 (sign-in is not rebuilt here): the settings an app hands to KakaoSDK.init.
package com.kakao.auth;

public abstract class KakaoAdapter {
	public abstract ISessionConfig getSessionConfig();

	public abstract IApplicationConfig getApplicationConfig();
}
