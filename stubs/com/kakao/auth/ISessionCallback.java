// Stand-in for the Kakao SDK v1 (sign-in is not rebuilt here): the callback of a Session.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
	void onSessionOpened();

	void onSessionOpenFailed(KakaoException exception);
}
