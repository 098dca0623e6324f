// Stand-in for the Naver login SDK 4.x OAuthLogin (sign-in is not rebuilt here): no login screen and no
// network. A login signs in the account that the Java system property signin.naver.id names (with .name
// and .email) and fails when it is not set; requestApi answers the profile XML of the signed-in account.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OAuthLogin {
	private static final OAuthLogin instance = new OAuthLogin();
	private String userId;

	public static OAuthLogin getInstance() {
		return instance;
	}

	private static String setting(String key) {
		String value = System.getProperty("signin.naver." + key);
		return value == null ? "" : value;
	}

	public void init(Context context, String clientId, String clientSecret, String clientName) {
	}

	public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
		String id = setting("id");
		userId = id.isEmpty() ? null : id;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.run(userId != null);
			}
		});
	}

	public String getAccessToken(Context context) {
		return userId == null ? null : "token-" + userId;
	}

	/** The profile of the token's account; null for any other token or url. */
	public String requestApi(Context context, String accessToken, String url) {
		// Answers at once with no network call, so unlike the Naver SDK this can run on the main
		// thread.
		if (userId == null || !("token-" + userId).equals(accessToken) || !url.endsWith("/getUserProfile.xml")) return null;
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><result><resultcode>00</resultcode></result><response>"
				+ "<id>" + xml(userId) + "</id><enc_id>" + xml(userId) + "</enc_id>"
				+ "<nickname>" + xml(setting("name")) + "</nickname><email>" + xml(setting("email")) + "</email>"
				+ "</response></data>";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void logout(Context context) {
		userId = null;
	}
}
