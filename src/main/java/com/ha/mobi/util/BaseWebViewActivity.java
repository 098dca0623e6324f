package com.ha.mobi.util;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The base of the older web screens (FGTInfoActivity, FGTSurveyActivity): an Activity holding the
 * page's WebView, which each screen sets up itself.
 */
public class BaseWebViewActivity extends Activity {
	/**
	 * This stays null until the subclass creates or finds its WebView.
	 */
	protected WebView webview;
}
