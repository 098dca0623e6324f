package com.ha.webkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ha.util.HaLog;
import com.ha.util.HaUtil;

/**
 * The SDK's WebView (the ADBox SDK's com.ha.adbox.sdk.webkit.HaWebView is its model): settings and
 * cookies for the SDK's pages, the pull-to-refresh of a parent SwipeRefreshLayout only at the top
 * of the page, back and close through HaWebChromeClient, and links from a Bundle.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HaWebView extends WebView {

	private boolean mIsLoading;
	private String mReservedUrl;

	private HaWebChromeClient chromeClient;
	private OnWebClosedListener webClosedListener;

	// Swipe Event Data
	private GestureDetector gestureDetector;
	private boolean mSwipeRefreshEnable = true;
	private boolean mIsScrollDown = true;
	private boolean mIsTopOverScrolled = false;
	private boolean mIsUp = true;

	public HaWebView(Context context) {
		super(context);
		initialize();
	}

	public HaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setAcceptThirdPartyCookies(this, true);

		gestureDetector = new GestureDetector(getContext(), gestureListener);

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setUserAgentString(settings.getUserAgentString() + " " + getContext().getPackageName());
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (getParent() instanceof SwipeRefreshLayout) {
			((SwipeRefreshLayout) getParent()).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					reload();
				}
			});
		}
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		if (client instanceof HaWebChromeClient) {
			chromeClient = (HaWebChromeClient) client;
			if (webClosedListener != null)
				chromeClient.setOnWebClosedListener(webClosedListener);
		}
		super.setWebChromeClient(client);
	}

	public interface OnWebClosedListener {
		boolean onWebClosed(WebView webView, boolean isPopup);
	}

	public void setOnWebClosedListener(OnWebClosedListener listener) {
		webClosedListener = listener;
		if (chromeClient != null)
			chromeClient.setOnWebClosedListener(listener);
	}

	/** Back goes back in the page's history, else closes the page (HaWebChromeClient). */
	public void onBackPressed() {
		if (getContext() instanceof Activity && chromeClient != null)
			chromeClient.onBackPressed((Activity) getContext(), this, false);
		else if (canGoBack(this))
			goBack();
		else if (getContext() instanceof Activity)
			((Activity) getContext()).finish();
	}

	public static boolean canGoBack(WebView webView) {
		return webView != null && webView.canGoBack();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeTimers();
	}

	@Override
	public void onPause() {
		// A page still loading keeps running, so it is not left half loaded.
		if (!TextUtils.isEmpty(getUrl()) && !isLoading()) {
			super.onPause();
			pauseTimers();
		}
	}

	public void onDestroy() {
		if (getParent() instanceof ViewGroup)
			((ViewGroup) getParent()).removeView(this);
		removeAllViews();
		destroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FileUploadUtil.REQUEST_CODE)
			FileUploadUtil.onActivityResult(this, resultCode, intent);
		else if (chromeClient != null)
			chromeClient.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * The page of a link's values: "webview" or "url" is the address, every other value is added
	 * to its query. Null when there is no address.
	 */
	public static String toUrl(Bundle bundle) {
		if (bundle == null)
			return null;
		String url = null;
		Uri.Builder query = new Uri.Builder();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value == null)
				continue;
			if ((key.equals("webview") || key.equals("url")) && TextUtils.isEmpty(url))
				url = value.toString();
			else
				query.appendQueryParameter(key, value.toString());
		}
		if (TextUtils.isEmpty(url))
			return null;
		String param = query.build().getEncodedQuery();
		if (!TextUtils.isEmpty(param))
			url += (url.contains("?") ? "&" : "?") + param;
		return url;
	}

	/**
	 * Loads the Bundle's "url" ("target" = "replace" replaces the page in the history); a link
	 * that is not a web page is opened by HaUtil.open. False when there is no link.
	 */
	public boolean loadUrl(Bundle bundle) {
		if (bundle == null)
			return false;
		String url = bundle.getString("url");
		if (TextUtils.isEmpty(url)) {
			HaLog.d("url is empty");
			return false;
		}
		if (!url.startsWith("http")) {
			HaUtil.open(getContext(), url);
			return true;
		}
		if ("replace".equals(bundle.getString("target"))) {
			// % is re-encoded too: the javascript: URL is percent-decoded before it runs.
			String escapedUrl = url.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
			loadUrl("javascript:location.replace('" + escapedUrl + "');");
		} else {
			loadUrl(url);
		}
		return true;
	}

	/** Loads the page now, or once the page that is loading has finished. */
	public void loadUrlReserve(String url) {
		if (isLoading())
			mReservedUrl = url;
		else
			loadUrl(url);
	}

	void setLoading(boolean loading) {
		mIsLoading = loading;
		if (!loading && mReservedUrl != null) {
			String url = mReservedUrl;
			mReservedUrl = null;
			loadUrl(url);
		}
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	public void setWindowOpenAnimation(String windowOpenAnimation) {
		if (chromeClient != null)
			chromeClient.setWindowOpenAnimation(windowOpenAnimation);
	}

	public void setWindowCloseAnimation(String windowCloseAnimation) {
		if (chromeClient != null)
			chromeClient.setWindowCloseAnimation(windowCloseAnimation);
	}

	/** With false, the parent SwipeRefreshLayout never refreshes this page. */
	public void setSwipeRefreshEnable(boolean enable) {
		mSwipeRefreshEnable = enable;
		setParentSwipeRefreshLayoutEnable(enable);
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
				return false;

			if ((e2.getY() - e1.getY()) > 100) {
				mIsScrollDown = true;
			} else {
				mIsScrollDown = false;
				setParentSwipeRefreshLayoutEnable(false);
			}
			return false;
		}
	};

	/** Called when a page starts or reloads: the scroll state starts again. */
	void clearParentSwipeRefreshLayoutData() {
		setParentSwipeRefreshLayoutEnable(true);

		mIsScrollDown = true;
		mIsTopOverScrolled = false;
		mIsUp = true;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

		mIsTopOverScrolled = mIsScrollDown && clampedY;
		if (mIsTopOverScrolled && getScrollY() == 0 && mIsUp)
			setParentSwipeRefreshLayoutEnable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mIsUp = false;
				mIsTopOverScrolled = false;
				break;
			case MotionEvent.ACTION_UP:
				mIsUp = true;
				setParentSwipeRefreshLayoutEnable(mIsTopOverScrolled && getScrollY() == 0);
				break;
		}
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/** A normal scroll turns the parent's pull-to-refresh off; a pull over the top turns it on. */
	private void setParentSwipeRefreshLayoutEnable(boolean enabled) {
		if (!(getParent() instanceof SwipeRefreshLayout))
			return;
		((SwipeRefreshLayout) getParent()).setEnabled(enabled && mSwipeRefreshEnable);
	}
}
