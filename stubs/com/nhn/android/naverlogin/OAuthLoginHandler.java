// Stand-in for the Naver login SDK 4.x (sign-in is not rebuilt here): the end of a login.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
	public abstract void run(boolean success);
}
