// Stand-in for the Kakao SDK v1 (sign-in is not rebuilt here): init makes the current Session.
package com.kakao.auth;

public final class KakaoSDK {
	public static void init(KakaoAdapter kakaoAdapter) {
		Session.current = new Session();
	}
}
