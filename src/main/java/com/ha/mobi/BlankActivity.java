/*
 * Logs one line, turns off the transition animation and finishes at once, so nothing is ever
 * shown.
 */
package com.ha.mobi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BlankActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("blank", "blank");
		overridePendingTransition(0, 0);
		finish();
	}
}
