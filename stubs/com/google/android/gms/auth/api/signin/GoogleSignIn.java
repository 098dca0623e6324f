// Stand-in for Google Sign-In of Play services (sign-in is not rebuilt here): GoogleSignIn.getClient.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity, options);
	}
}
