/*
 * Shows a web page in a dimmed overlay window with a transparent background, optionally shrunk
 * into a centred box. onCreate reads optional enter and exit animations from the extras, builds
 * the layout and passes the launching intent to onNewIntent. onNewIntent resizes the layout when
 * width or height extras are given, then loads the page. The "webview" or "url" extra gives the
 * base address and every other extra becomes a query parameter. The static start methods launch it
 * only when a bundle holds one of those two keys.
 */
package com.ha.mobi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ha.mobi.customview.ScalableLayout;
import com.ha.mobi.util.BaseWebViewActivity;
import com.ha.mobi.util.BundleUtil;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.MobiWebChromeClient;
import com.ha.mobi.util.UrlScheme;

import java.util.Set;

public class WebViewActivity extends BaseWebViewActivity {
    private static final String TAG = "WebViewActivity";
    /**
     * Both sizes are in units of the 720-unit square used by onNewIntent.
     */
    public static final String EXTRA_WIDTH = "width";
    public static final String EXTRA_HEIGHT = "height";

    /**
     * Set only while empty, so a later intent delivered to onNewIntent keeps the first address and
     * sends its own url/webview extra as a query parameter.
     */
    String rootUrl = "";

    private int startAnimation;
    private int finishAnimation;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Dims whatever is behind this window to 60%.
        getWindow().getAttributes().dimAmount = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // An id of 0 means no enter animation is applied.
            startAnimation = BundleUtil.getResourceID(this, bundle, "start_animation", "anim");
            if (startAnimation != 0) {
                overridePendingTransition(startAnimation, R.anim.do_nothing);
            }

            // Kept for finish(), which applies it only when positive.
            finishAnimation = BundleUtil.getResourceID(this, bundle, "finish_animation", "anim");

            super.onCreate(savedInstanceState);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            setContentView(R.layout.activity_webview);

            webview = (WebView) findViewById(R.id.webView);
            webview = MobiUtil.initWebView(this, webview, findViewById(R.id.progress));

            // First launch reuses onNewIntent, so a new and a reused activity load pages the same
            // way.
            onNewIntent(intent);
        } else {
            // Without extras only the error dialog is shown; no layout is set and the activity
            // closes when the dialog is dismissed.
            super.onCreate(savedInstanceState);
            MobiUtil.showDialog(this, "잘못된 링크입니다.").setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);

        int width = BundleUtil.getInt(extras, EXTRA_WIDTH, 0);
        int height = BundleUtil.getInt(extras, EXTRA_HEIGHT, 0);
        // Resizing happens only when at least one dimension is given; otherwise the layout stays
        // as inflated.
        if (width != 0 || height != 0) {
            int base = 720;
            ScalableLayout scalableLayout = new ScalableLayout(this, base, base);
            ViewGroup parent = (ViewGroup) swipeRefreshLayout.getParent();

            // childCount stays 0, so each pass moves the parent's current first child into
            // scalableLayout, keeping their order, until the parent is empty.
            int childCount = 0;
            while (parent.getChildCount() > 0) {
                View v = parent.getChildAt(childCount);
                parent.removeView(v);
                scalableLayout.addView(v);
                --childCount;
                ++childCount;
            }
            parent.addView(scalableLayout);
            // The cast requires the inflated parent to be a RelativeLayout.
            RelativeLayout.LayoutParams parentLP = (RelativeLayout.LayoutParams) scalableLayout.getLayoutParams();
            parentLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            scalableLayout.setLayoutParams(parentLP);

            ScalableLayout.LayoutParams child = scalableLayout.getChildLayoutParams(swipeRefreshLayout);
            // Example: width 0 or 800 becomes 624, giving left (720 - 624) / 2 = 48; width 500
            // gives left 110.
            if (width == 0 || width > base) {
                width = 624;
            }
            child.setScale_Width(width);
            child.setScale_Left((base - width) / 2);

            // A missing height fills the whole 720-unit base; the scalable height is set to match,
            // so the box fills it vertically.
            if (height == 0) {
                height = base;
            }
            scalableLayout.setScaleHeight(height);
            child.setScale_Height(height);

            // Every moved child gets the same box, not only the swipe layout.
            for (int i = 0; i < scalableLayout.getChildCount(); ++i) {
                scalableLayout.moveChildView(scalableLayout.getChildAt(i), child.getScale_Left()
                        , child.getScale_Top(), child.getScale_Width(), child.getScale_Height());
            }
        }

        Uri.Builder builder = new Uri.Builder();
        Set<String> keys = extras.keySet();
        for (String key : keys) {
            // The first "webview" or "url" key becomes the address, with "$" turned back into "&".
            if ((key.equals("webview") || key.equals("url")) && TextUtils.isEmpty(rootUrl)) {
                rootUrl = intent.getStringExtra(key);
                // url 안의 $를 &로 되돌림
                rootUrl = rootUrl.replace("$", "&");
            } else {
                builder.appendQueryParameter(key, intent.getStringExtra(key));
            }
        }

        if (TextUtils.isEmpty(rootUrl)) {
            MobiUtil.showDialog(this, "잘못된 주소입니다.").setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            // Example: extras url and id=5 load rootUrl?id=5; with no other extras the query is
            // empty and rootUrl loads as is.
            String query = builder.build().getEncodedQuery();

            Log.d(TAG, "query : " + query);

            if (TextUtils.isEmpty(query)) {
                webview.loadUrl(rootUrl);
            } else {
                webview.loadUrl(rootUrl + "?" + query);
            }
        }
    }

    @Override
    public void onBackPressed() {
        MobiWebChromeClient.onBackPressed(this, webview);
    }

    @Override
    public void finish() {
        super.finish();
        if (finishAnimation > 0) {
            overridePendingTransition(R.anim.do_nothing, finishAnimation);
        }
    }

    /**
     * A null scheme returns false without starting anything.
     */
    public static boolean start(Activity activity, UrlScheme urlScheme) {
        if (urlScheme == null) return false;

        return start(activity, urlScheme.getQueryBundle());
    }

    /**
     * Returns true only when the activity was started, which needs a non-empty "url" or "webview"
     * value.
     */
    public static boolean start(Activity activity, Bundle bundle) {
        boolean result = false;

        if (bundle != null && !(TextUtils.isEmpty(bundle.getString("url")) && TextUtils.isEmpty(bundle.getString("webview")))) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            result = true;
        }

        return result;
    }
}
