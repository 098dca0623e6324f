// Stand-in for Twitter Kit 3.x (sign-in is not rebuilt here): the result callback.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
	public abstract void success(Result<T> result);

	public abstract void failure(TwitterException exception);
}
