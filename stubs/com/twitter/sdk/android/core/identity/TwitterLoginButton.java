// Stand-in for Twitter Kit 3.x TwitterLoginButton (sign-in is not rebuilt here): no login screen. A click
// signs in the account that the Java system property signin.twitter.id names and fails when it is not set.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
	private Callback<TwitterSession> callback;

	public TwitterLoginButton(Context context) {
		super(context);
	}

	public void setCallback(Callback<TwitterSession> callback) {
		this.callback = callback;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		String id = Twitter.setting("id");
		if (id == null || id.isEmpty()) {
			callback.failure(new TwitterException("Authorization failed, request was canceled."));
		} else {
			callback.success(new Result<>(new TwitterSession(id)));
		}
		return handled;
	}

	/** The stand-in starts no activity, so no result is its own. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
