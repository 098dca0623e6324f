package com.ha.social;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * Signs in with a Google account (Google Sign-In) and hands its id, email and name to the listener;
 * a cancelled or failed sign-in hands over null values. The host Activity forwards its results to
 * onActivityResult.
 */
public class GoogleHelper {
	private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 9001;

	private final Activity mActivity;
	private final OnLoginGoogleListener mListener;

	public GoogleHelper(Activity activity, OnLoginGoogleListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void login() {
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();
		mActivity.startActivityForResult(GoogleSignIn.getClient(mActivity, options).getSignInIntent(), REQUEST_CODE_GOOGLE_SIGN_IN);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_GOOGLE_SIGN_IN) return;
		GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
		GoogleSignInAccount account = result.isSuccess() ? result.getSignInAccount() : null;
		if (account == null) {
			mListener.onLoginGoogle(null, null, null);
		} else {
			mListener.onLoginGoogle(account.getId(), account.getEmail(), account.getDisplayName());
		}
	}

	public interface OnLoginGoogleListener {
		void onLoginGoogle(String id, String email, String nickName);
	}
}
