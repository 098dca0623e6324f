package com.ha.mobi.util;

import android.app.Activity;
import android.webkit.WebView;

import com.ha.webkit.HaWebView;

/**
 * Back handling of the older web screens.
 */
public class MobiWebChromeClient {

	/** Goes back in the page's history, or closes the screen when there is none. */
	public static void onBackPressed(Activity activity, WebView webView) {
		// HaWebView.canGoBack decides this, not the WebView itself, so the SDK's rule applies.
		if (HaWebView.canGoBack(webView)) {
			webView.goBack();
		} else {
			activity.finish();
		}
	}
}
