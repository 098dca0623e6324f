/*
 * Full-screen ad screen: start looks up a spot's cached settings, applies its color to the dialog
 * themes and launches the activity with the spot key as the "key" extra. onCreate rechecks the
 * network, the intent and the settings, finishing at once if any is missing, then builds the views
 * through ViewHolder, wires up the web view and loads the ad URL with app, SDK, spot and user
 * parameters appended. Back presses, activity results and resume are passed on to the web view,
 * and finish calls the spot's close listener before tearing the views down.
 */
package com.ha.adbox.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ha.adbox.sdk.dialog.HaConfirm;
import com.ha.adbox.sdk.dialog.HaDialog;
import com.ha.adbox.sdk.dialog.HaProgressDialog;
import com.ha.adbox.sdk.util.HaLog;
import com.ha.adbox.sdk.util.HaPreferenceUtil;
import com.ha.adbox.sdk.util.HaUtil;
import com.ha.adbox.sdk.util.HaViewUtil;
import com.ha.adbox.sdk.view.HaProgressWheel;
import com.ha.adbox.sdk.view.HaScalableLayout;
import com.ha.adbox.sdk.webkit.HaJavaScript;
import com.ha.adbox.sdk.webkit.HaWebChromeClient;
import com.ha.adbox.sdk.webkit.HaWebView;
import com.ha.adbox.sdk.webkit.HaWebViewClient;

/**
 * 광고를 보여주는 액티비티입니다. 
 */
public class ADBoxAdActivity extends Activity {
	
	/**
	 * Builds the ad views in code: a full-screen root, a container for the web view, and a
	 * centered progress wheel tinted with the spot color. A null adData leaves every field null.
	 */
	public static class ViewHolder {
		public RelativeLayout rootView, container;
		public HaWebView webView;
		public HaProgressWheel progress;
		
		public ViewHolder(Context context, ADBoxAdData adData)    {
			if (adData == null)  {
				return;
			}
			this.rootView = new RelativeLayout(context);
			rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// The spot color falls back to DEFAULT_COLOR when it is empty or Color.parseColor
			// rejects it.
			int color = ADBoxAdConfig.DEFAULT_COLOR;
			if (TextUtils.isEmpty(adData.color) == false) {
				try  {
					color = Color.parseColor(adData.color);
				} 
				catch(IllegalArgumentException illegalArgumentException)   {}
			}
			float width = adData.width, height = adData.height;
			// With no size given, the container is the root itself, so the web view fills the
			// whole screen.
			if ((width == 0) && (height == 0)) {
				this.container = rootView;
			}
			else   {
				// Sizes use a 720-wide scalable layout: a missing width becomes 720, and a missing
				// height copies the width.
				width = width == 0 ? 720 : width;
				height = height == 0 ? width : height;
				HaScalableLayout layout = new HaScalableLayout(context, 720, height);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.MATCH_PARENT
				);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				rootView.addView(layout, layoutParams);
				this.container = new RelativeLayout(context);
				this.container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				// The left offset 360 - width / 2 centers the box on the 720-wide layout; for
				// example, width 600 gives x = 60 and a right edge at 660.
				layout.addView(this.container, 360 - (width / 2), 0, width, height);
			}
			this.webView = new HaWebView(context);
			// Unless start_visible is "1", the web view starts as GONE, so only the progress wheel
			// is visible at first.
			if (adData.startVisible == false) {
				this.webView.setVisibility(View.GONE);
			}
			this.container.addView(this.webView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			this.progress = new HaProgressWheel(context);
			float progressWheelSizeInDp = 90;
			RelativeLayout.LayoutParams progressWheelLayoutParams = new RelativeLayout.LayoutParams(
					HaViewUtil.scaleToPx(context, progressWheelSizeInDp),
					HaViewUtil.scaleToPx(context, progressWheelSizeInDp)
			);
			progressWheelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.progress.setLayoutParams(progressWheelLayoutParams);
			this.progress.setCircleRadius(
					HaViewUtil.scaleToPx(context, progressWheelSizeInDp)
			);
			this.progress.setBarWidth(HaViewUtil.scaleToPx(context, 7.0f));
			this.progress.setBarColor(color);
			// The wheel is added after the web view, so it is drawn on top of it inside the
			// container.
			this.container.addView(progress);
		}
	}
	
	private ViewHolder holder;
	private ADBoxAdData adData;
	
	@Override public void onAttachedToWindow() {
		super.onAttachedToWindow();

		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.dimAmount = 0.6f;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	@Override protected void onCreate(Bundle savedInstanceState) {
		HaLog.e("onCreated");
		super.onCreate(savedInstanceState);
		
		// Each failed check finishes the activity at once; finish then skips view teardown because
		// holder is still null, but a close listener still runs once adData has been set.
		if (HaUtil.isNetworkConnected(this) == false) {
			HaLog.e("!HaUtil.isNetworkConnected(this)");
			finish();
			return;
		}
		Intent intent = getIntent();
		if (intent == null) {
			HaLog.e("intent == null");
			finish();
			return;
		}
		String key = intent.getStringExtra("key");
		if (TextUtils.isEmpty(key)) {
			HaLog.e("TextUtils.isEmpty(key)");
			finish();
			return;
		}
		// This lookup uses the ADBoxAd cache, which may reread preferences if adMap has been reset
		// since start.
		this.adData = ADBoxAd.getAdData(this, key);
		if (adData == null) {
			HaLog.e("adData == null");
			finish();
			return;
		}
		if (TextUtils.isEmpty(adData.url)) {
			HaLog.e("TextUtils.isEmpty(adData.url)");
			finish();
			return;
		}
		this.holder = new ViewHolder(this, adData);
		setContentView(this.holder.rootView);
		this.holder.progress.spin();

        initWebView(
                this
                , this.holder.webView
                , this.holder.progress
                , this.adData.enableErrorPage
        );

		// The separator is chosen so the parameters extend any existing query string: a url
		// without "?" gets "?" before app_key, and one that already has it gets "&".
		if (this.adData.url.contains("?")) {
			this.adData.url += "&";
		}
		else {
			this.adData.url += "?";
		}
		final HaPreferenceUtil pref = HaPreferenceUtil.with(this);
		String appKey = pref.get(ADBoxAdConfig.PREF_APP_KEY);
		String userId = pref.get(ADBoxAdConfig.PREF_USER_ID);
		this.holder.progress.spin();
		// Values are appended as they are, without URL encoding.
		this.holder.webView.loadUrl(
                this.adData.url
                        + "app_key=" + appKey
                        + "&package_name=" + getApplicationContext().getPackageName()
                        + "&sdk_version=" + ADBoxAdConfig.VERSION
                        + "&spot_key=" + this.adData.spotKey
                        + "&ad_type=" + this.adData.adType
                        + "&userid=" + userId
		);
	}
	
	@SuppressLint("NewApi")
	@Override protected void onResume() {
		HaLog.e("onResume");
		super.onResume();
		if((this.holder != null) && (this.holder.webView != null)) {
			this.holder.webView.onResume();
		}
	}
	
	/**
	 * Attaches the SDK's web view and chrome clients, exposes HaJavaScript to page scripts under
	 * the name "android", and appends " ADBoxSDK" to the existing user agent.
	 */
	public static void initWebView(Activity activity, WebView webView, View progressView, boolean enableErrorPage)   {
        webView.setWebViewClient(new HaWebViewClient(activity, progressView, enableErrorPage));
        webView.setWebChromeClient(new HaWebChromeClient(activity, enableErrorPage));
		webView.addJavascriptInterface(new HaJavaScript(activity), "android");
		WebSettings settings = webView.getSettings();
		settings.setUserAgentString(settings.getUserAgentString() + " ADBoxSDK");
	}
	/**
	 * The default back handling is not called, so closing on back is left to the web view's
	 * onBackPressed.
	 */
	@Override public void onBackPressed() {
		HaLog.e("onBackPressed");
		if((this.holder != null) && (this.holder.webView != null)) {
			this.holder.webView.onBackPressed();
		}
	}
	/**
	 * The close listener runs right after super.finish, including for early finishes in onCreate
	 * once adData is set, and then the web view is destroyed and views are detached. This happens
	 * only through finish, so an activity destroyed by the system without finish gets neither.
	 */
	@Override public void finish() {
		HaLog.e("finish");
		super.finish();
		if(adData != null && adData.onClosedListener != null){
			adData.onClosedListener.onClosed(this);	
		}
		if (this.holder == null) {
			return;
		}
		if (this.holder.webView != null) {
			this.holder.webView.onDestroy();
		}
		if (this.holder.rootView != null) {
			this.holder.rootView.removeAllViews();
			this.holder.rootView.destroyDrawingCache();
		}
		// Clearing these references makes any later onResume, onBackPressed or onActivityResult
		// call see a null webView and skip it.
		this.holder.webView = null;
		this.holder.rootView = null;
	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        HaLog.e("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if((this.holder != null) && (this.holder.webView != null)) {
            this.holder.webView.onActivityResult(requestCode, resultCode, data);
        }
	}

    /**
     * Package-private accessor, reached from other packages through PackageBridge.ad.
     */
    ADBoxAdData getAdData() {
        return this.adData;
    }

    /**
     * @hide
     */
    public static void start(Context context, String spotKey) {
		// Returns silently for an empty key, an unknown spot, or a spot whose enable flag is
		// false.
		if(TextUtils.isEmpty(spotKey)) return;
        ADBoxAdData adData = ADBoxAd.getAdData(context, spotKey);
        if (adData == null) {
            return;
        }
        if (adData.enable == false) {
            return;
        }
        int color = ADBoxAdConfig.DEFAULT_COLOR;
        if (TextUtils.isEmpty(adData.color) == false) {
            try  {
                color = Color.parseColor(adData.color);
            } catch(IllegalArgumentException e) {}
        }
        // The theme colors are set through static setters on the dialog classes, so they apply
        // beyond this activity until another start changes them.
        HaConfirm.setThemeColor(color);
        HaDialog.setThemeColor(color);
        HaProgressDialog.setThemeColor(color);
        Intent intent = new Intent(context, ADBoxAdActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets start be called with a context that is not an activity, such
        // as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key", spotKey);
        HaUtil.startActivity(context, intent);
    }
}
