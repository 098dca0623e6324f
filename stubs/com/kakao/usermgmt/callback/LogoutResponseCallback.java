// Stand-in for the Kakao SDK v1 (sign-in is not rebuilt here): the callback of UserManagement.requestLogout.
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
	public abstract void onCompleteLogout();
}
