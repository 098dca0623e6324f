// Stand-in for Google Sign-In of Play services (sign-in is not rebuilt here): reads the answer of the
// stand-in's SignInHubActivity.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		String id = data == null ? null : data.getStringExtra("id");
		return new GoogleSignInResult(id == null ? null
				: new GoogleSignInAccount(id, data.getStringExtra("email"), data.getStringExtra("name")));
	}
}
