// Stand-in for the Facebook SDK 4.x ShareDialog (share is not rebuilt here): no dialog and no network.
// show() answers a completed share when the Java system property signin.facebook.share is "completed",
// else a cancelled one; a link without a url fails when failing on data errors is set.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	private boolean shouldFailOnDataError;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public void setShouldFailOnDataError(boolean shouldFailOnDataError) {
		this.shouldFailOnDataError = shouldFailOnDataError;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(final ShareLinkContent content) {
		final FacebookCallback<Sharer.Result> target = callback;
		final boolean completed = "completed".equals(FacebookSdk.setting("share"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target == null) return;
				if (shouldFailOnDataError && content.getContentUrl() == null) {
					target.onError(new FacebookException("The link to share has no url"));
				} else if (completed) {
					target.onSuccess(new Sharer.Result());
				} else {
					target.onCancel();
				}
			}
		});
	}
}
