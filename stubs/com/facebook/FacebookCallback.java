// Stand-in for the Facebook SDK 4.x (sign-in is not rebuilt here): the result callback of login and share.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
