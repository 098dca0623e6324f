// Stand-in for the Kakao SDK v1 Session (sign-in is not rebuilt here): no login screen and no network.
// open() signs in the account that the Java system property signin.kakao.id names (with .name and
// .email) and fails as cancelled when it is not set.
package com.kakao.auth;

import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
	static Session current;
	private final List<ISessionCallback> callbacks = new ArrayList<>();
	private String userId;

	/** null until KakaoSDK.init. */
	public static Session getCurrentSession() {
		return current;
	}

	public static String setting(String key) {
		return System.getProperty("signin.kakao." + key);
	}

	public void addCallback(ISessionCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(ISessionCallback callback) {
		callbacks.remove(callback);
	}

	public boolean isOpened() {
		return userId != null;
	}

	public String getUserId() {
		return userId;
	}

	/** Opens again a session that is still open. */
	public boolean checkAndImplicitOpen() {
		if (!isOpened()) return false;
		for (ISessionCallback callback : new ArrayList<>(callbacks)) callback.onSessionOpened();
		return true;
	}

	public void open() {
		String id = setting("id");
		userId = id == null || id.isEmpty() ? null : id;
		for (ISessionCallback callback : new ArrayList<>(callbacks)) {
			if (userId != null) {
				callback.onSessionOpened();
			} else {
				callback.onSessionOpenFailed(new KakaoException(KakaoException.ErrorType.CANCELED_OPERATION, "no Kakao account"));
			}
		}
	}

	public void close() {
		userId = null;
	}

	/** The stand-in starts no activity, so no result is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
