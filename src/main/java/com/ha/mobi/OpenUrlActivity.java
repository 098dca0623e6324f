/*
 * Opens the "url" extra through MobiUtil.openUrl and then finishes, as a short-lived activity
 * launched from any Context by start(). onResume waits 500 ms and opens only if the activity is
 * still resumed. If it was paused within that window, isCanceled is set and the URL opens at once
 * on the next resume.
 */
package com.ha.mobi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.ha.mobi.util.MobiUtil;

public class OpenUrlActivity extends Activity {
	
	private boolean isResume = false;
	private boolean isCanceled = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
		
		if (isCanceled) {
			openUrl();
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isResume) {
						isCanceled = true;
					} else {
						openUrl();
					}
				}
			}, 500);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
	}
	
	private void openUrl() {
		Intent intent = getIntent();
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("url"))) {
			MobiUtil.openUrl(this, intent.getStringExtra("url"));
			finish();
		} else {
			finish();
		}
	}
	
	public static void start(Context context, String url) {
		Intent intent = new Intent(context, OpenUrlActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets start() be called with a non-Activity Context, which Android
		// otherwise rejects.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
}
