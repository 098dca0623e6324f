/*
 * Wraps the Facebook SDK for login, link sharing and a separate like screen. The constructor
 * records the helper in a static field, and the host Activity must forward its activity results to
 * the static onActivityResult. That method feeds them to the SDK's CallbackManager and turns
 * like-screen result codes into listener calls. Only the most recently constructed helper receives
 * these results.
 */
package com.ha.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ha.mobi.FacebookLikeActivity;
import com.ha.util.UrlScheme;

import java.util.Arrays;

public class FacebookHelper {
	/**
	 * Request code that onActivityResult checks to recognise a result from the like screen.
	 */
	public static final int REQUEST_CODE_FACEBOOK_LIKE = 659314759;

	public static final int RESULT_CANCELED = 0;
	/**
	 * RESULT_OK and RESULT_CANCELED match Activity's -1 and 0; HAD_LIKED and FAILED are extra
	 * codes.
	 */
	public static final int RESULT_OK = -1;
	public static final int RESULT_HAD_LIKED = 1;
	public static final int RESULT_FAILED = 2;

	private static FacebookHelper instance;
	private Activity mActivity;
	private CallbackManager callbackManager;

	private OnFacebookLikeListener mFacebookLikeListener;

	/**
	 * Every result first goes to the CallbackManager for login and share callbacks. For the like
	 * request code, OK gives onSuccessed(false), HAD_LIKED gives onSuccessed(true), FAILED gives
	 * onFailed, and any other code gives onCanceled.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(instance != null) {
			if(instance.callbackManager != null) instance.callbackManager.onActivityResult(requestCode, resultCode, data);
			if(requestCode == REQUEST_CODE_FACEBOOK_LIKE) {
				switch(resultCode) {
					case RESULT_OK:
						instance.mFacebookLikeListener.onSuccessed(instance.mActivity, false);
						break;
					case RESULT_HAD_LIKED:
						instance.mFacebookLikeListener.onSuccessed(instance.mActivity, true);
						break;
					case RESULT_FAILED:
						instance.mFacebookLikeListener.onFailed(instance.mActivity);
						break;
					default:
						instance.mFacebookLikeListener.onCanceled(instance.mActivity);
						break;
				}
			}
		}
	}

	public FacebookHelper(Activity activity) {
		mActivity = activity;
		// Replaces any earlier helper as the target of the static result routing.
		instance = this;

		// runOnUiThread runs this at once on the UI thread and posts it from other threads, so off
		// the UI thread callbackManager is set only once the posted task runs.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callbackManager = CallbackManager.Factory.create();
			}
		});
	}

	// helper methods
	public void showFacebookLikeActivity(String url, OnFacebookLikeListener onLikedFacebookListener) {
		//Facebook Like 창 호출
		mFacebookLikeListener = onLikedFacebookListener;
		// The listener is kept so onActivityResult can report the like outcome; each call replaces
		// the previous one.
		FacebookLikeActivity.start(mActivity, url);
	}

	public void showFacebookLikeActivity(UrlScheme urlScheme, OnFacebookLikeListener onLikedFacebookListener) {
		showFacebookLikeActivity(urlScheme.getFullUrl(), onLikedFacebookListener);
	}

	/**
	 * Registers on the current callbackManager; a later showFacebookShareDialog swaps in a new
	 * manager, and routed results then reach only that one.
	 */
	public void setLoginCallback(FacebookCallback<LoginResult> callback) {
		LoginManager.getInstance().registerCallback(callbackManager, callback);
	}

	/**
	 * Requests public_profile and email; the outcome arrives through the callback from
	 * setLoginCallback once the Activity forwards the result.
	 */
	public void login() {
		LoginManager.getInstance()
				.logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
	}

	public void showFacebookShareDialog(final String title, final String url,final FacebookCallback<Sharer.Result> callback) {
		final ShareDialog share = new ShareDialog(mActivity);
		share.setShouldFailOnDataError(true);

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each share creates a fresh manager, replacing the field used by onActivityResult
				// and login.
				callbackManager = CallbackManager.Factory.create();

				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(url))
						.setContentTitle(title)
						.build();

				share.registerCallback(callbackManager, callback);
				share.show(content);
			}
		});

	}

	public interface OnFacebookLikeListener {
		void onSuccessed(Context context, boolean hadLiked);
		void onCanceled(Context context);
		void onFailed(Context context);
	}
}
