package com.ha.mobi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ha.social.FacebookHelper;

import java.util.Arrays;

/**
 * Likes the Facebook object of a url for the signed-in account (signing in first when needed) and
 * returns FacebookHelper's result code to the Activity that started it.
 */
public class FacebookLikeActivity extends Activity {
	private CallbackManager callbackManager;

	public static void start(Activity activity, String url) {
		// The result arrives in the opener's onActivityResult under REQUEST_CODE_FACEBOOK_LIKE,
		// carrying one of FacebookHelper's result codes.
		activity.startActivityForResult(new Intent(activity, FacebookLikeActivity.class).putExtra("url", url)
				, FacebookHelper.REQUEST_CODE_FACEBOOK_LIKE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When already signed in, no CallbackManager is created, so onActivityResult forwards
		// nothing.
		if (AccessToken.getCurrentAccessToken() != null) {
			like();
			return;
		}
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				like();
			}

			@Override
			public void onCancel() {
				finishWith(FacebookHelper.RESULT_CANCELED);
			}

			@Override
			public void onError(FacebookException error) {
				finishWith(FacebookHelper.RESULT_FAILED);
			}
		});
		// The login result comes back through onActivityResult, into callbackManager, and then to
		// the callback above.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
	}

	private void like() {
		// The url extra is the Graph object id as given. For example, "123" posts to "/123/likes".
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + getIntent().getStringExtra("url") + "/likes", null
				, HttpMethod.POST, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				// Any Graph error counts as failed. Every branch ends in finishWith, so the screen
				// always closes.
				finishWith(response.getError() == null ? FacebookHelper.RESULT_OK : FacebookHelper.RESULT_FAILED);
			}
		}).executeAsync();
	}

	private void finishWith(int resultCode) {
		// setResult must come before finish, or the opener gets RESULT_CANCELED.
		setResult(resultCode);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
