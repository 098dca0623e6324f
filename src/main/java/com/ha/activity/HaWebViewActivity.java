package com.ha.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.ha.HungryAppSdk;
import com.ha.R;
import com.ha.util.BundleUtil;
import com.ha.util.HaUtil;
import com.ha.util.UrlScheme;
import com.ha.util.ViewUtil;
import com.ha.view.ProgressWheel;
import com.ha.webkit.HaWebView;

/**
 * Full-screen WebView screen for "webview" links. The extra "url" (or "webview") is the page, its
 * other string extras are added to the page's query; "start_animation" and "finish_animation"
 * name anim resources for opening and closing.
 */
public class HaWebViewActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_START_ANIMATION = "start_animation";
    public static final String EXTRA_FINISH_ANIMATION = "finish_animation";

    private int mFinishAnimation;
    private HaWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            // A 0 id, which is what a missing or unknown name gives, means no animation in either
            // direction. The opening transition is set before super.onCreate so it applies to this
            // launch.
            int startAnimation = HaUtil.getResourceID(this, extras.getString(EXTRA_START_ANIMATION), "anim");
            // do_nothing is the exit animation of the screen underneath, so only this screen moves
            // as it opens.
            if (startAnimation != 0) overridePendingTransition(startAnimation, R.anim.do_nothing);
            mFinishAnimation = HaUtil.getResourceID(this, extras.getString(EXTRA_FINISH_ANIMATION), "anim");
        }
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (HungryAppSdk.sIsEnabledColorStatusBar) ViewUtil.setStatusBarColor(this, HungryAppSdk.sThemeColor);
        setContentView(R.layout.ha_sdk_activity_webview);

        webView = (HaWebView) findViewById(R.id.haWebViewActivityWebView);
        if (HungryAppSdk.sThemeColor != 0) {
            ((ProgressWheel) findViewById(R.id.haWebViewActivityProgressWheel)).setBarColor(HungryAppSdk.sThemeColor);
        }
        View progress = findViewById(R.id.haWebViewActivityProgress);
        // A disabled progress view is passed to onInitializeWebView as null, so the config cannot
        // show it again.
        if (!HungryAppSdk.defaultWebViewProgressEnable) {
            progress.setVisibility(View.GONE);
            progress = null;
        }
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.haWebViewActivitySwipeLayout);
        // Both the layout and the web view's own swipe flag are turned off, and the config
        // receives null for the layout.
        if (!HungryAppSdk.defaultWebViewSwipeRefreshEnable) {
            swipeLayout.setEnabled(false);
            webView.setSwipeRefreshEnable(false);
            swipeLayout = null;
        }
        if (HungryAppSdk.config != null) {
            HungryAppSdk.config.onInitializeWebView(this, webView, progress, swipeLayout, findViewById(R.id.haWebViewActivityKakaoLogin));
        }

        String url = toUrl(extras);
        // With no page, nothing is loaded: a dialog is shown and the screen closes when that
        // dialog is dismissed, by any means.
        if (TextUtils.isEmpty(url)) {
            HaUtil.showDialog(this, "링크가 올바르지 않습니다.").setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return;
        }
        webView.loadUrl(url);
    }

    /** The page of the extras: their string values less the animation names; "$" in it stands for "&". */
    private static String toUrl(Bundle extras) {
        // Null extras give no page, which start and onCreate both treat as invalid.
        if (extras == null) return null;
        Bundle link = new Bundle();
        for (String key : extras.keySet()) {
            // Only String values are kept. An int or boolean extra never becomes part of the page,
            // and neither do the two animation names.
            if (extras.get(key) instanceof String && !key.equals(EXTRA_START_ANIMATION) && !key.equals(EXTRA_FINISH_ANIMATION))
                link.putString(key, extras.getString(key));
        }
        String url = HaWebView.toUrl(link);
        // "$" is swapped after the link is built, so a value such as "a=1$b=2" reaches the page as
        // "a=1&b=2".
        return url == null ? null : url.replace("$", "&");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    protected void onPause() {
        // The web view is paused before the Activity, and destroyed before it in onDestroy.
        if (webView != null) webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) webView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the web view exists, back is handed to it alone; super.onBackPressed is never
        // called, so closing is up to the web view.
        if (webView != null) webView.onBackPressed();
        else super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of anything the page started are forwarded after the Activity has seen them.
        if (webView != null) webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // The closing transition must be set after super.finish; do_nothing keeps the returning
        // screen still while this one leaves.
        if (mFinishAnimation != 0) overridePendingTransition(R.anim.do_nothing, mFinishAnimation);
    }

    /** Opens the link's page; false when the link names none. */
    public static boolean start(Activity activity, UrlScheme urlScheme) {
        if (urlScheme == null) return false;
        return start(activity, urlScheme.getQueryBundle());
    }

    public static boolean start(Activity activity, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, url);
        return start(activity, bundle);
    }

    private static boolean start(Activity activity, Bundle bundle) {
        // The page is built here as well, so an empty link returns false without opening an empty
        // screen.
        if (bundle == null || TextUtils.isEmpty(toUrl(bundle))) return false;
        Intent intent = new Intent(activity, HaWebViewActivity.class);
        intent.putExtras(bundle);
        // a link's request_code opens the page for a result: the page's setResult reaches the opener
        int requestCode = BundleUtil.getInt(bundle, "request_code", -1);
        // A negative value, including the -1 given for a missing key, opens the page without a
        // result.
        if (requestCode >= 0) activity.startActivityForResult(intent, requestCode);
        else HaUtil.startActivity(activity, intent);
        return true;
    }
}
