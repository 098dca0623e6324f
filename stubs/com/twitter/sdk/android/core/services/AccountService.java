// Stand-in for Twitter Kit 3.x (sign-in is not rebuilt here): verifyCredentials answers the account of
// the settings (Java system properties signin.twitter.id, .name, .email) for its own session. The call it
// returns stands for retrofit's Call, with the one member the app uses.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
	private final TwitterSession session;

	public AccountService(TwitterSession session) {
		this.session = session;
	}

	public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, final Boolean includeEmail) {
		return new Call<User>() {
			@Override
			public void enqueue(Callback<User> callback) {
				if (session == null || !session.getUserId().equals(Twitter.setting("id"))) {
					callback.failure(new TwitterException("Invalid or expired token"));
					return;
				}
				callback.success(new Result<>(new User(session.getUserId(), Twitter.setting("name")
						, Boolean.TRUE.equals(includeEmail) ? Twitter.setting("email") : null)));
			}
		};
	}

	public interface Call<T> {
		void enqueue(Callback<T> callback);
	}
}
