package com.ha.mobi.util;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.ha.webkit.HaWebViewClient;

/**
 * The WebViewClient of the older web screens: the SDK's client, made with the screen and its
 * loading view.
 */
public class MobiWebviewClient extends HaWebViewClient {

	public MobiWebviewClient(Activity context, WebView webView, View loadingView) {
		super(context, loadingView);
	}
}
