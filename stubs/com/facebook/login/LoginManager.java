// Stand-in for the Facebook SDK 4.x LoginManager (sign-in is not rebuilt here): no login screen and no
// network. A login signs in the account that the Java system property signin.facebook.id names
// (with .name and .email) and reports a cancel when it is not set.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> target = callback;
		final String id = FacebookSdk.setting("id");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target == null) return;
				if (id == null || id.isEmpty()) {
					target.onCancel();
					return;
				}
				AccessToken.setCurrentAccessToken(new AccessToken(id));
				target.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
