// Stand-in for Twitter Kit 3.x (sign-in is not rebuilt here): a successful result.
package com.twitter.sdk.android.core;

public class Result<T> {
	public final T data;

	public Result(T data) {
		this.data = data;
	}
}
