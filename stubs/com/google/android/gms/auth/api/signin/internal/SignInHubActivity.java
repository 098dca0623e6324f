// Stand-in for the Google Sign-In screen of Play services (sign-in is not rebuilt here): no screen and no
// network. It signs in the account that the Java system property signin.google.id names (with .name and
// .email, the email only when asked for) and answers a cancel when it is not set.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String id = System.getProperty("signin.google.id");
		if (id == null || id.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			Intent result = new Intent().putExtra("id", id).putExtra("name", System.getProperty("signin.google.name"));
			if (getIntent().getBooleanExtra("email", false)) result.putExtra("email", System.getProperty("signin.google.email"));
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
