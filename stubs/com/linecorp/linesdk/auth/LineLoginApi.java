// Stand-in for the LINE SDK 5.x LineLoginApi (sign-in is not rebuilt here): the login intent opens the
// stand-in's LineAuthenticationActivity, which answers at once with the account of the settings.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

public class LineLoginApi {
	public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
		return new Intent(context, LineAuthenticationActivity.class)
				.putExtra("email", params.scopes != null && params.scopes.contains(Scope.OC_EMAIL));
	}

	public static LineLoginResult getLoginResultFromIntent(Intent data) {
		if (data == null) return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null);
		String id = data.getStringExtra("id");
		if (id == null) return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
		return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile(id, data.getStringExtra("name"))
				, new LineIdToken(data.getStringExtra("email")));
	}
}
