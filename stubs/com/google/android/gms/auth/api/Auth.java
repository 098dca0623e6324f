// Stand-in for Google Sign-In of Play services (sign-in is not rebuilt here): Auth.GoogleSignInApi.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
