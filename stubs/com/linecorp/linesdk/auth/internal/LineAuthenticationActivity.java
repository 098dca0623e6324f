// Stand-in for the LINE SDK 5.x login screen (sign-in is not rebuilt here): no screen and no network. It
// signs in the account that the Java system property signin.line.id names (with .name and .email, the
// email only when asked for) and answers a cancel when it is not set.
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LineAuthenticationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String id = System.getProperty("signin.line.id");
		if (id == null || id.isEmpty()) {
			setResult(RESULT_CANCELED, new Intent());
		} else {
			Intent result = new Intent().putExtra("id", id).putExtra("name", System.getProperty("signin.line.name"));
			if (getIntent().getBooleanExtra("email", false)) result.putExtra("email", System.getProperty("signin.line.email"));
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
