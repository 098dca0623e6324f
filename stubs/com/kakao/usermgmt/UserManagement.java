// Stand-in for the Kakao SDK v1 UserManagement (sign-in is not rebuilt here): no network; the profile is
// the account of the open Session (Java system properties signin.kakao.id, .name, .email).
package com.kakao.usermgmt;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

import java.util.List;

public class UserManagement {
	private static final UserManagement instance = new UserManagement();

	public static UserManagement getInstance() {
		return instance;
	}

	/**
	 * Answers at once on the calling thread; the Kakao SDK requests the profile over the network.
	 */
	public void me(List<String> propertyKeys, MeV2ResponseCallback callback) {
		Session session = Session.getCurrentSession();
		if (session == null || !session.isOpened()) {
			callback.onSessionClosed(new ErrorResult("session is closed"));
			return;
		}
		callback.onSuccess(new MeV2Response(Long.parseLong(session.getUserId()),
				propertyKeys.contains("properties.nickname") ? Session.setting("name") : null,
				propertyKeys.contains("kakao_account.email") ? Session.setting("email") : null));
	}

	public void requestLogout(LogoutResponseCallback callback) {
		if (Session.getCurrentSession() != null) Session.getCurrentSession().close();
		callback.onCompleteLogout();
	}
}
