/*
 * Shows a web page whose address is stored in PublicDB under "one_to_one_url", in a title-less
 * WebView activity with slide transitions. onCreate sets up the WebView and two close buttons,
 * then reads the URL in a background step and loads it when that step finishes. onNewIntent
 * repeats the same lookup, so a new intent to the running instance reloads the stored page. A null
 * or empty URL shows a dialog, and the activity finishes once that dialog is dismissed.
 */
package com.ha.mobi;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.ha.mobi.board.util.ProgressDialogTask;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.BaseWebViewActivity;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.MobiWebChromeClient;

@SuppressLint("NewApi")
public class OneToOneActivity extends BaseWebViewActivity implements View.OnClickListener {
	
	private static final String TAG = OneToOneActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.do_nothing);
		super.onCreate(savedInstanceState);
		
		MobiUtil.initStrictMode();
		
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND );
		
		setContentView(R.layout.activity_one_to_one);
		
		webview = (WebView)findViewById(R.id.webView);
        
		// The field is replaced by whatever initWebView returns, so later loadUrl calls use the
		// returned view and not necessarily the one found in the layout.
		webview = MobiUtil.initWebView(this, webview, findViewById(R.id.progress));
		
		Button btClose = (Button) findViewById(R.id.webview_out);
		btClose.setOnClickListener(this);
		Button btClose2 = (Button) findViewById(R.id.webview_out2);
		btClose2.setOnClickListener(this);
		
		// The database read happens in doInBackground; the result is handled in onPostExecute,
		// where the WebView is touched.
		new ProgressDialogTask<String>(this, "페이지 정보를 불러오고 있습니다.") {
			@Override
			protected String doInBackground(Void... params) {
				PublicDB pub = new PublicDB(getApplicationContext());
				String url = pub.getString("one_to_one_url");
				return url;
			}
			@Override
			protected void onPostExecute(String result) {
    			super.onPostExecute(result);
    			// TextUtils.isEmpty is true for both null and "", so a missing key and an empty
    			// value both end in the error dialog.
    			if (TextUtils.isEmpty(result)) {
    				// Finishing from the dismiss listener keeps the message on screen until the
    				// user closes it, instead of leaving an empty WebView behind.
    				MobiUtil.showDialog(OneToOneActivity.this, "페이지를 열 수 없습니다.").setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							finish();
						}
					});
    			} else {
    				webview.loadUrl(result);
    			}
    		}
		}.execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		new ProgressDialogTask<String>(this, "페이지 정보를 불러오고 있습니다.") {
			@Override
			protected String doInBackground(Void... params) {
				PublicDB pub = new PublicDB(getApplicationContext());
				String url = pub.getString("one_to_one_url");
				return url;
			}
			@Override
			protected void onPostExecute(String result) {
    			super.onPostExecute(result);
    			if (TextUtils.isEmpty(result)) {
    				MobiUtil.showDialog(OneToOneActivity.this, "페이지를 열 수 없습니다.").setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							finish();
						}
					});
    			} else {
    				webview.loadUrl(result);
    			}
    		}
		}.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.webview_out: {
				finish();
				break;
			}
			case R.id.webview_out2: {
				finish();
				break;
			}
		}
	}

	/**
	 * Every exit path, including both close buttons and the error dialog, goes through here and
	 * gets the slide-out animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_left);
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so whether back closes the activity or goes back in
		// the WebView is decided by MobiWebChromeClient.
		MobiWebChromeClient.onBackPressed(this, webview);
	}
}
