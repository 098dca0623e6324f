// Stand-in for Google Sign-In of Play services (sign-in is not rebuilt here): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);
	final boolean email;

	private GoogleSignInOptions(boolean email) {
		this.email = email;
	}

	public static final class Builder {
		private boolean email;

		public Builder(GoogleSignInOptions options) {
			email = options.email;
		}

		public Builder requestEmail() {
			email = true;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(email);
		}
	}
}
