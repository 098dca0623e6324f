/*
 * Shows a URL in a web view laid out as a popup over a transparent, dimmed window, and finishes
 * when the root view is tapped. onCreate reads the enter and exit animation names, the progress
 * flag and an optional width and height from the launch extras, sizes the web view inside a
 * ScalableLayout, then passes the whole extras bundle to the web view's loadUrl. Missing extras or
 * a failed load show a dialog whose dismissal finishes the activity. The exit animation chosen in
 * onCreate is kept in a field for finish(). Lifecycle, back and activity-result events are all
 * forwarded to the web view.
 */
package com.ha.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ha.HungryAppSdk;
import com.ha.R;
import com.ha.util.BundleUtil;
import com.ha.util.HaUtil;
import com.ha.util.UrlScheme;
import com.ha.util.ViewUtil;
import com.ha.view.ProgressWheel;
import com.ha.view.ScalableLayout;
import com.ha.webkit.HaWebView;
import com.kakao.usermgmt.LoginButton;

@Deprecated
public class HaWebViewPopupActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PROGRESS_ENABLE = "progress_enable";
    public static final String EXTRA_WIDTH = "width";
    public static final String EXTRA_HEIGHT = "height";
    public static final String EXTRA_FINISH_ANIMATION = "finish_animation";
    public static final String EXTRA_START_ANIMATION = "start_animation";

    /**
     * Static final, so the SDK default is read once when the class is initialised and later
     * changes to it are not seen here.
     */
    private static final boolean DEFAULT_PROGRESS_ENABLE = HungryAppSdk.defaultWebViewProgressEnable;

    /**
     * Defaults that stay in use unless an extra names an animation whose resource lookup returns a
     * nonzero id.
     */
    private int mStartAnimation = R.anim.popup_open_anim;
    private int mFinishAnimation = R.anim.popup_close_anim;
    private HaWebView webView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // super.onCreate still has to run before returning early, because Android requires it for
        // every Activity. The dialog finishes the activity when it is dismissed.
        if (intent == null || intent.getExtras() == null) {
            super.onCreate(savedInstanceState);
            HaUtil.showDialog(this, "비정상적인 접근입니다.")
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
            return;
        }

        Bundle extras = intent.getExtras();

        String startAnimationName = extras.getString(EXTRA_START_ANIMATION);
        int resourceId = HaUtil.getResourceID(this, startAnimationName, "anim");
        if (resourceId != 0) {
            mStartAnimation = resourceId;
        }
        // Applied before super.onCreate so the popup opens with the chosen animation while
        // do_nothing keeps the screen behind it still.
        overridePendingTransition(mStartAnimation, R.anim.do_nothing);

        String finishAnimationName = extras.getString(EXTRA_FINISH_ANIMATION);
        int associatingResourceID = HaUtil.getResourceID(this, finishAnimationName, "anim");
        if (associatingResourceID != 0) {
            mFinishAnimation = associatingResourceID;
        }
        super.onCreate(savedInstanceState);

        // A transparent background lets the dimmed activity behind show around the popup.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(HungryAppSdk.sIsEnabledColorStatusBar) ViewUtil.setStatusBarColor(this, HungryAppSdk.sThemeColor);
        setContentView(R.layout.ha_sdk_activity_webview_popup);

        webView = (HaWebView) findViewById(R.id.haWebViewPopupActivityWebView);
        // A theme colour of 0 counts as unset, so the progress wheel keeps the colour from its
        // layout.
        if(HungryAppSdk.sThemeColor != 0) {
            ((ProgressWheel)findViewById(R.id.haWebViewPopupActivityProgressWheel)).setBarColor(HungryAppSdk.sThemeColor);
        }
        findViewById(R.id.haWebViewPopupActivityRootView).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // 프로그래스 뷰 유무
        boolean progressEnable = BundleUtil.getBoolean(extras, EXTRA_PROGRESS_ENABLE, DEFAULT_PROGRESS_ENABLE);
        View proressView = findViewById(R.id.haWebViewPopupActivityProgress);
        // When disabled, the view is hidden and nulled so the config hook receives null and the
        // view is not repositioned below.
        if(progressEnable == false) {
            proressView.setVisibility(View.GONE);
            proressView = null;
        }

        if(HungryAppSdk.config != null) {
            HungryAppSdk.config.onInitializeWebView(this, webView,proressView,null,(LoginButton) findViewById(R.id.haWebViewPopupKakaoLogin));
        }

        ScalableLayout sl = (ScalableLayout)findViewById(R.id.sl);
        // 0 means the extra was absent, and that dimension keeps the layout's value.
        int width = BundleUtil.getInt(extras, EXTRA_WIDTH, 0);
        int height = BundleUtil.getInt(extras, EXTRA_HEIGHT, 0);


        ScalableLayout.LayoutParams lp = sl.getChildLayoutParams(webView);
        // 720 is taken as the full scale width, so a narrower popup is centred. For example, width
        // 600 gives left (720 - 600) / 2 = 60. A width of 720 or more is ignored.
        if (width != 0 && width < 720) {
            lp.setScale_Width(width);
            lp.setScale_Left((720 - width)/2);
        }
        // The height is set on both the layout and the web view, so the popup fills the scaled
        // height.
        if(height != 0) {
            sl.setScaleHeight(height);
            lp.setScale_Height(height);
        }
        // Writes the adjusted bounds back. The progress view then gets the same bounds so it lies
        // exactly over the web view.
        sl.moveChildView(webView,lp.getScale_Left(),lp.getScale_Top(),lp.getScale_Width(),lp.getScale_Height());
        if(proressView != null) {
            sl.moveChildView(proressView,lp.getScale_Left(),lp.getScale_Top(),lp.getScale_Width(),lp.getScale_Height());
        }

        // The entire extras bundle goes to loadUrl, not only EXTRA_URL. A false result shows an
        // error dialog that finishes the activity on dismiss.
        if(webView.loadUrl(intent.getExtras()) == false) {
            // 링크 에러
            HaUtil.showDialog(this, "링크가 올바르지 않습니다.").setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return;
        }
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 살짝 보이는 뒷배경 설정
        WindowManager.LayoutParams lpNoti = getWindow().getAttributes();
        // Dims whatever is behind the popup to 40%, once the window is attached.
        lpNoti.dimAmount = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override public void finish() {
        super.finish();
        // The exit transition has to follow super.finish() to take effect. A non-positive id skips
        // the override.
        if (mFinishAnimation > 0) overridePendingTransition(R.anim.do_nothing, mFinishAnimation);
    }

    public static void start(Activity activity, UrlScheme urlScheme) {
        // A null scheme is ignored. Otherwise its query parameters become the launch extras.
        if(urlScheme == null) return;
        start(activity, urlScheme.getQueryBundle());
    }

    public static void start(Activity activity, Bundle bundle) {
        // A null bundle starts nothing, which also prevents the no-extras dialog in onCreate.
        if(bundle == null) return;
        Intent intent = new Intent(activity, HaWebViewPopupActivity.class);
        intent.putExtras(bundle);

        HaUtil.startActivity(activity, intent);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        // webView stays null if onCreate returned early, hence the null checks in every forwarding
        // method.
        if(webView != null) webView.onResume();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        if(webView != null) webView.onPause();
        super.onPause();
    }

    @Override protected void onDestroy() {
        if(webView != null) webView.onDestroy();
        super.onDestroy();
    }

    /**
     * super is never called, so back navigation is left entirely to the web view.
     */
    @Override public void onBackPressed() {
        if(webView != null) webView.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(webView != null) webView.onActivityResult(requestCode, resultCode, data);
    }
}
