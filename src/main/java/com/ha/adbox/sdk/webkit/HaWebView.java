/*
 * Extends WebView with a fixed setup made at construction: cookies, JavaScript with the "android"
 * bridge, caching, zoom, layer type, and a download listener that queues files with
 * DownloadManager. HaWebViewClient drives the loading flag and resets the scroll state on each
 * page start. The Activity forwards lifecycle and back calls to onResume, onPause, onDestroy and
 * onBackPressed. Touch, gesture and over-scroll callbacks share three flags that decide when a
 * parent SwipeRefreshLayout may start a pull-to-refresh, and that pull reloads the page.
 */
package com.ha.adbox.sdk.webkit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ha.adbox.sdk.util.HaLog;
import com.ha.adbox.sdk.util.HaUtil;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class HaWebView extends WebView {

	/**
	 * Holds the reflected static field when the platform class is found; otherwise it stays null
	 * and onDestroy skips clearing it.
	 */
	private static Field sConfigCallback;

	/**
	 * Set through setLoading by HaWebViewClient; onPause reads it to skip pausing while a page is
	 * loading.
	 */
	private boolean mIsLoading;

	/**
	 * When false, onPause still stops cookie sync but never pauses the view or its timers.
	 */
	private boolean mOnPauseEnabled = true;

	private HaWebChromeClient chromeClient;

	private OnWebClosedListener webClosedListener;


	// Swipe Event Data
	private GestureDetector gestureDetector;
	/**
	 * True after a reset or after a drag that moved down more than 100 pixels; only then can a
	 * clamped over-scroll count as reaching the top.
	 */
	private boolean mIsScrollDown = true;
	/**
	 * Set by onOverScrolled and cleared on each ACTION_DOWN; on ACTION_UP it decides whether
	 * refresh is enabled.
	 */
	private boolean mIsTopOverScrolled = false;
	/**
	 * False between ACTION_DOWN and ACTION_UP, so an over-scroll during a drag doesn't enable
	 * refresh until the finger lifts.
	 */
	private boolean mIsUp = true;

	static {
		try {
			sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
			sConfigCallback.setAccessible(true);
		} catch (Exception e) {

		}
	}

	public HaWebView(Context context) {
		super(context);
		initialize();
	}

	public HaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	@SuppressLint("NewApi")
	private void initialize() {

		// Cookie 설정
		CookieManager cookieManager = CookieManager.getInstance();
		// Below API 21 the sync manager must exist before onResume and onPause can start and stop
		// syncing.
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.createInstance(getContext());
		}

		cookieManager.setAcceptCookie(true);

		if (Build.VERSION.SDK_INT >= 21) {
			cookieManager.setAcceptThirdPartyCookies(this, true);
		}


		// Swipe Event Setting
		gestureDetector = new GestureDetector(getContext(), gestureListener);

		/**
		 *  파일 다운로드 리스너 설정
		 */
		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

				Context ctx = getContext();

				try {
					// The name is taken without its folders, so the file stays in Downloads; with no
					// filename in the header it comes from the link.
					String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

					DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));

					req.setMimeType(mimetype);
					req.addRequestHeader("User-Agent", userAgent);
					req.setDescription("파일 다운로드");
					req.setTitle(fileName);
					req.allowScanningByMediaScanner();
					req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
					DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
					dm.enqueue(req);

					Toast.makeText(ctx, fileName + " 다운로드를 시작합니다.", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {

					// Any failure while queuing lands here. Only a missing write permission gets a
					// message, and the permission request is made only when the context is an
					// Activity. Nothing retries afterwards, so the user has to start the download
					// again after granting.
					if(ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// 저장소(쓰기) 권한이 없는 경우

						Toast.makeText(ctx, "파일 다운로드를 위해\n동의가 필요합니다.", Toast.LENGTH_LONG).show();

						if(ctx instanceof Activity) {
							// 저장소(쓰기) 권한 요청
							ActivityCompat.requestPermissions((Activity) ctx, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 110);
						}

					}
				}


			}
		});

		// 하드웨어 가속 설정
		if (Build.VERSION.SDK_INT >= 11 && getContext() instanceof Activity)  ((Activity) getContext()).getWindow().addFlags(0x01000000);

		// 웹뷰 세팅 설정
		WebSettings settings = getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);
		// Appends the app's package name to the default user agent string.
		settings.setUserAgentString(settings.getUserAgentString() + " " + getContext().getPackageName());
		if (getContext().getFilesDir() != null && getContext().getFilesDir().getPath() != null) {
			settings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());
		}

		// Screen Size 설정
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		if (Build.VERSION.SDK_INT < 18) {
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		}

		// API 19 and up draw in a hardware layer, API 11 to 18 in a software layer.
		if (Build.VERSION.SDK_INT >= 11) {
			if (Build.VERSION.SDK_INT >= 19) {
				setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		// Pages are loaded from the network without using the cache, even though app cache is
		// turned on above.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setSaveFormData(false);

		// 웹뷰 ZOOM 설정
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= 11) settings.setDisplayZoomControls(false);

		// 자바스크립트 설정
		addJavascriptInterface(new HaJavaScript(getContext()), "android");
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// When the view sits directly inside a SwipeRefreshLayout, a pull reloads the current
		// page; the touch handlers below decide when the pull is enabled.
		if(getParent() != null && getParent() instanceof SwipeRefreshLayout) {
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

		// The chrome client is kept for back handling, file upload results and the close listener.
		// A listener set earlier is handed over here, so the two setters may be called in either
		// order.
		if (client instanceof HaWebChromeClient) {
			chromeClient = (HaWebChromeClient) client;

			if(webClosedListener != null) {
				chromeClient.setOnWebClosedListener(webClosedListener);
			}
		} else {
			// Other clients are still installed; the exception is thrown and caught only so that
			// its stack trace is printed as a warning.
			try {
				throw new IllegalArgumentException("HaWebChromeClient 사용을 권장합니다.");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		super.setWebChromeClient(client);
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		if (!(client instanceof HaWebViewClient)) {
			try {
				throw new IllegalArgumentException("HaWebviewClient 사용을 권장합니다.");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		super.setWebViewClient(client);
	}


	public interface OnWebClosedListener {
		public boolean onWebClosed(WebView webView, boolean closeOrEnd);
	}
	public void setOnWebClosedListener(OnWebClosedListener listener) {
		webClosedListener = listener;
		if(chromeClient != null && chromeClient instanceof HaWebChromeClient) {
			chromeClient.setOnWebClosedListener(listener);
		}
	}

	public void onBackPressed() {

		// Back handling needs both an Activity context and an HaWebChromeClient; with no chrome
		// client only a stack trace is printed.
		if (getContext() instanceof Activity && chromeClient != null) chromeClient.onBackPressed(((Activity) getContext()), this);

		if (chromeClient == null) {
			try {
				throw new IllegalArgumentException("setWebChromeClient를 통해 HaWebChromeClient가 설정되어야만 onBackPressed가 동작합니다.");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}



	public void onResume() {

		HaLog.d("");

		// Resumes cookie sync, the view and the JavaScript timers; the timers are shared by every
		// WebView in the process.
		if (Build.VERSION.SDK_INT < 21) {
			if (CookieSyncManager.getInstance() != null) CookieSyncManager.getInstance().startSync();
		}
		if (Build.VERSION.SDK_INT >= 11) super.onResume();
		resumeTimers();
	}

	public void onPause() {

		HaLog.d();

		if (Build.VERSION.SDK_INT < 21) {
			if (CookieSyncManager.getInstance() != null) CookieSyncManager.getInstance().stopSync();
		}
		// Pausing is skipped when it is disabled, when nothing is loaded yet, or while a page is
		// still loading, so a load in progress keeps running. Cookie sync is stopped in every
		// case.
		if (mOnPauseEnabled && !TextUtils.isEmpty(getUrl())){

			if (isLoading()) {
				return;
			}

			if (Build.VERSION.SDK_INT >= 11) super.onPause();
			pauseTimers();
		}
	}

	public void onDestroy() {

		HaLog.d();

		// Detaches everything from the parent, this view included, before its own children are
		// removed and it is destroyed; the view must not be used after this.
		if (getParent() != null && getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeAllViews();
		removeAllViews();
		clearCache(false);

		if (Build.VERSION.SDK_INT < 19) freeMemory();

		destroyDrawingCache();

		destroy();

		try {
			// Clears the reflected static field only where it was found; a failure to set it is
			// rethrown unchecked.
			if (sConfigCallback != null) sConfigCallback.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Bundle의 url, target 값으로 페이지를 로드한다.
	 * @param bundle extra
	 */
	public boolean loadUrl(Bundle bundle) {
		// Only the "url" and "target" keys are read, and other keys and null values are ignored.
		// Returns false for a null bundle or an empty url, and true once the url is handed on.
		if(bundle == null) return false;

		Uri.Builder parameter = new Uri.Builder();

		String url = "";
		final String targetKey = "target";
		final String urlKey = "url";
		String target = "";

		for (String key : bundle.keySet()) {

			Object value = bundle.get(key);
			if(value == null) continue;

			if (key.equals(urlKey)) {
				url = value.toString();
				continue;
			} else if(key.equals(targetKey)) {
				target = value.toString();
				continue;
			}
		}

		if (TextUtils.isEmpty(url)) {
			HaLog.d("url is empty");
			return false;
		}

		// Web 화면만
		if (!url.startsWith("http")) {
			// Anything not starting with "http" (https included) goes to HaUtil.open instead of
			// this view; "tel:123", for example, returns true without loading.
			HaUtil.open(getContext(), url);
			return true;
		}

		String param = parameter.build().getEncodedQuery();
		if (!TextUtils.isEmpty(param)) {
			url += ((url.contains("?")) ? "&" : "?") + param;
		}

		// With target "replace" the page is swapped through location.replace, which replaces the
		// current history entry; any other target loads normally.
		if (target.equals("replace")) {
			HaLog.d("replace");
			// 자바스크립트 문자열 리터럴 안에 들어가므로 역슬래시와 작은따옴표를 이스케이프하고,
			// javascript: URL은 실행 전에 퍼센트 디코딩되므로 %도 다시 인코딩한다.
			String escapedUrl = url.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
			loadUrl("javascript:location.replace('" + escapedUrl + "');");
		} else {
			HaLog.d("load");
			loadUrl(url);
		}

		return true;
	}

	/*
	 * 삭제예정 메서드
	 */
	@Deprecated
	public boolean loadUrlFromIntent(Intent intent) {
		// A null intent, or one without extras, returns false.
		if (intent == null) return false;
		return loadUrl(intent.getExtras());
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// Before API 14 the answer comes from the scroll metrics. With range 1000 and extent 400
		// the limit is 600: offset 0 can't scroll left but can scroll right, and offset 599 can't
		// scroll right.
		if (Build.VERSION.SDK_INT >= 14) {
			return super.canScrollHorizontally(direction);
		}
		final int offset = computeHorizontalScrollOffset();
		final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		if (range == 0) return false;
		if (direction < 0) {
			return offset > 0;
		}

		return offset < range - 1;
	}

	/**
	 * Called by HaWebViewClient: true on page start, false on finish or when a URL is opened
	 * outside the view.
	 */
	void setLoading(boolean loading) {
		mIsLoading = loading;
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	/**
	 * 웹뷰의 첫 페이지 URL을 반환한다.
	 *
	 * @return 첫 페이지 URL
	 */
	public String getFirstPageUrl() {
		// Returns the first entry of the back-forward history, or null when the history is empty.
		WebBackForwardList history = copyBackForwardList();
		if (history != null && history.getSize() > 0) return history.getItemAtIndex(0).getUrl();

		return null;
	}

	/**
	 * 웹뷰가 첫 페이지를 보여주는지 여부를 반환한다.
	 *
	 * @return 첫 페이지 여부
	 */
	public boolean isFirstPage() {

		if (TextUtils.isEmpty(getUrl())) return false;

		String firstPageUrl = getFirstPageUrl();
		if (TextUtils.isEmpty(firstPageUrl)) return false;

		if (getUrl().equals(firstPageUrl)) return true;
		if (getUrl().equals(firstPageUrl + "#")) return true;

		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 369 is handled, and only while the chrome client holds a pending
		// upload callback.
		if (chromeClient == null) return;

		if (requestCode == 369) {
			if (chromeClient.uploadValue == null) return;

			Uri resultValue = null;
			// A cancelled or failed pick delivers null; the callback is cleared after delivery so
			// it is answered once.
			if (intent != null && resultCode == Activity.RESULT_OK) {
				resultValue = intent.getData();
			}

			chromeClient.uploadValue.onReceiveValue(resultValue);
			chromeClient.uploadValue = null;
		}
	}


	public void setOnPauseEnabled(boolean enabled) {
		mOnPauseEnabled = enabled;
	}

	/**
	 * Tracks the drag direction between the first and current events; onScroll returns false so
	 * the WebView's own scrolling still runs.
	 */
	GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (e1 == null || e2 == null) {
				return false;
			}

			if (
					e1.getPointerCount() > 1 ||
							e2.getPointerCount() > 1
					) {
				return false;
			}

			// A drag down of more than 100 pixels marks a downward pull. A drag of 150 sets the
			// flag; 50, or any upward drag, clears it and disables the parent's refresh at once.
			if ((e2.getY() - e1.getY()) > 100) {
				mIsScrollDown = true;
			} else {
				mIsScrollDown = false;
				setParentSwipeRefreshLayoutEnable(false);
			}

			return false;
		}
	};

	/**
	 * 페이지 이동 또는 페이지 새로고침이 발생할 시 스크롤에 관련된 데이터를 초기화한다.
	 */
	void clearParentSwipeRefreshLayoutData() {
		// Called by HaWebViewClient on each page start, so a new page begins with refresh enabled
		// and the flags at rest.
		setParentSwipeRefreshLayoutEnable(true);

		mIsScrollDown = true;
		mIsTopOverScrolled = false;
		mIsUp = true;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

		// clampedY can also be true at the bottom, so refresh is enabled only when the scroll
		// position is 0, and only if the finger is already up.
		mIsTopOverScrolled = mIsScrollDown && clampedY;

		if (mIsTopOverScrolled) {
			if (getScrollY() == 0) {
				if (mIsUp) {
					setParentSwipeRefreshLayoutEnable(true);
				}
			}
		}
	}

	public void setSwipeRefreshEnable(boolean enable) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// ACTION_DOWN starts a gesture with the over-scroll flag reset. ACTION_UP enables refresh
		// only if the gesture ended over-scrolled at the top, and otherwise disables it.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mIsUp = false;
				mIsTopOverScrolled = false;
				break;
			}
			case MotionEvent.ACTION_UP: {
				mIsUp = true;
				if (mIsTopOverScrolled && getScrollY() == 0) {
					setParentSwipeRefreshLayoutEnable(true);
				} else {
					setParentSwipeRefreshLayoutEnable(false);
				}
				break;
			}
		}

		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}


	/**
	 * normal scroll일 경우 부모의 swipe refresh layout을 비활성화한다.
	 * top over scroll일 경우 부모의 swipe refresh layout을 활성화한다.
	 *
	 * @param enabled 활성화
	 */
	private void setParentSwipeRefreshLayoutEnable(boolean enabled) {
		// Does nothing without a SwipeRefreshLayout parent, or when the parent's state already
		// matches.
		if (getParent() == null) return;
		if (!(getParent() instanceof SwipeRefreshLayout)) return;
		if (((SwipeRefreshLayout) getParent()).isEnabled() == enabled) return;
		((SwipeRefreshLayout) getParent()).setEnabled(enabled);
	}
}
