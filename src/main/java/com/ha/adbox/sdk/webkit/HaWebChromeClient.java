/*
 * Hosts web content for an ad activity: it answers JavaScript dialogs, file-chooser and
 * geolocation requests, opens `window.open` popups as stacked WebViews, and runs a fullscreen
 * custom-view mode. A popup is built by `WindowCustomizer`, added on top of the opener inside the
 * same container, and animated in. When its opening animation ends, the popup is handed back to
 * WebKit through the `resultMsg` transport. `onBackPressed` and `onCloseWindow` walk the same
 * container to find the topmost WebView: they go back in its history, close it with a reverse
 * animation, or finish the activity. Fullscreen state is static, so it is shared by every instance
 * and lives in the activity's decor view.
 */
package com.ha.adbox.sdk.webkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.ha.adbox.sdk.ADBoxAdActivity;
import com.ha.adbox.sdk.PackageBridge;
import com.ha.adbox.sdk.util.HaLog;
import com.ha.adbox.sdk.util.HaUtil;
import com.ha.adbox.sdk.view.HaScalableLayout;

public class HaWebChromeClient extends WebChromeClient {
    /**
     * Holds the upload callback from the latest `openFileChooser` call, kept for delivering the
     * picked Uri once the chooser started with `REQUESTCODE_FILECHOOSER` returns.
     */
    ValueCallback<Uri> uploadValue;
    public static final int REQUESTCODE_FILECHOOSER = 369;

    private Activity mActivity;
    private boolean mEnableErrorPage = false;
    private HaWebView.OnWebClosedListener mOnWebClosedListener;

    void setOnWebClosedListener(final HaWebView.OnWebClosedListener listener) {
        mOnWebClosedListener = listener;
    }

    /**
     * Builds the view tree for one popup window and places it next to the opener WebView; it keeps
     * the holder and popup WebView of the most recent popup.
     */
    class WindowCustomizer {
        private Activity mActivity;
        private WebView webView;
        private ADBoxAdActivity.ViewHolder holder;

        public WindowCustomizer(Activity activity) {
            mActivity = activity;
        }

        private void clear() {
            if (holder != null) {
                holder = null;
            }
        }

        /**
         * `clear` drops any earlier holder, so `getView` builds a fresh layout for each popup. The
         * popup is tagged "POPUP" so `onCloseWindow` can tell it from the main page. It stays GONE
         * until the open animation's start callback shows it.
         */
        final void initWindow(WebView view) {
            clear();
            View parent = getView();

            // Takes the last WebView inside the new layout, using the same search that
            // `onBackPressed` uses.
            webView = findLastWebView((ViewGroup) parent);
            if (webView == null) {
                throw new IllegalArgumentException("onCreateWindow에 WebView가 존재하지 않습니다.");
            }

            webView.setTag("POPUP");
            parent.setVisibility(View.GONE);

            addWindowToParent(parent, view);

            holder.progress.spin();
        }

        WebView getWebView() {
            return webView;
        }

        /**
         * A `SwipeRefreshLayout` wrapper around the opener is skipped, so the popup becomes a
         * sibling of that wrapper rather than its child. An `HaScalableLayout` supplies layout
         * params derived from the opener; any other parent reuses the opener's params as they are.
         * The popup is appended as the last child, so it draws on top and is the one
         * `findLastWebView` returns.
         */
        protected void addWindowToParent(final View parent, final WebView view) {
            ViewParent viewParent = view.getParent();
            if (view.getParent() instanceof SwipeRefreshLayout) {
                viewParent = viewParent.getParent();
            }
            if (viewParent instanceof HaScalableLayout) {
                HaScalableLayout haLayout = (HaScalableLayout) viewParent;
                haLayout.addView(parent, haLayout.getChildLayoutParams(view));
            } else {
                ((ViewGroup) viewParent).addView(parent, view.getLayoutParams());
            }
        }

        protected final Context getContext() {
            return mActivity;
        }

        /**
         * Creates the holder only if none exists, and only when the activity is an
         * `ADBoxAdActivity`. The holder's WebView is then initialised again with the shared
         * error-page setting on every call.
         */
        protected View getView() {
            if (holder == null) {
                if (mActivity instanceof ADBoxAdActivity) {
                    holder = new ADBoxAdActivity.ViewHolder(mActivity, PackageBridge.ad((ADBoxAdActivity) mActivity));
                }
            }
            webView = holder.webView;
            ADBoxAdActivity.initWebView(mActivity, webView, holder.progress, mEnableErrorPage);

            return holder.rootView;
        }
    }

    private WindowCustomizer mWindowCustomizer;

    /**
     * `enableErrorPage` is passed on to `initWebView` for every popup WebView that the customizer
     * builds.
     */
    public HaWebChromeClient(final Activity activity, final boolean enableErrorPage) {
        mActivity = activity;
        mWindowCustomizer = new WindowCustomizer(mActivity);
        mEnableErrorPage = enableErrorPage;
    }

    protected final Activity getActivity() {
        return mActivity;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        HaLog.e("what the fucking alert?");
        Dialog dialog = HaUtil.showDialog(mActivity, message);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                result.confirm();
            }
        });
        dialog.show();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        Dialog dialog = HaUtil.showConfirm(mActivity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });

        // Dismissal without a button, such as a back press or an outside touch, resolves the
        // prompt as cancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                result.cancel();
            }
        });
        dialog.show();

        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        uploadValue = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        mActivity.startActivityForResult(Intent.createChooser(i, "파일 업로드"), REQUESTCODE_FILECHOOSER);
    }

    /**
     * Climbs past at most one `ScrollView` or `SwipeRefreshLayout` wrapper. This gives the
     * container that holds the page and its popups.
     */
    private ViewParent getNotScrollableParent(View child) {
        ViewParent parent = child.getParent();
        if (parent instanceof ScrollView || parent instanceof SwipeRefreshLayout) {
            parent = parent.getParent();
        }
        return parent;
    }

    @SuppressLint("NewApi")
    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {
        HaLog.i("");

        mWindowCustomizer.initWindow(view);

        View parent = mWindowCustomizer.getView();
        WebView newWebView = mWindowCustomizer.getWebView();
        if (newWebView == null) {
            HaLog.e("popupWebView is null");
            return true;
        }

        animateWindow(parent, newWebView, resultMsg, true);

        return true;
    }

    /**
     * Opening scales from 0.5 to 1.0 and fades from 0 to 1; closing does the reverse, both over
     * 300 ms around the parent's centre. `setFillAfter` on the alpha keeps the end value, so a
     * closing window stays invisible until it is removed.
     */
    private void animateWindow(final View window, final WebView webView, final Message resultMsg, final boolean isOpen) {
        // animation
        float scaleFrom = isOpen ? 0.5f : 1.0f;
        float scaleTo = isOpen ? 1.0f : 0.5f;
        final float alphaFrom = isOpen ? 0.0f : 1.0f;
        final float alphaTo = isOpen ? 1.0f : 0.0f;

        ScaleAnimation scaleAnimation = new ScaleAnimation(scaleFrom, scaleTo, scaleFrom, scaleTo,
                Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        scaleAnimation.setDuration(300);

        AlphaAnimation alphaAnimation = new AlphaAnimation(alphaFrom, alphaTo);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation a) {
                HaLog.d("open animation start");
                if (isOpen) {
                    window.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (window == null || webView == null) {
                    return;
                }

                HaLog.d("open animation end");

                // Giving the new WebView to the transport and sending the message completes the
                // `onCreateWindow` handshake, so the popup content starts loading only after the
                // window is fully shown.
                if (isOpen) {
                    if (resultMsg != null) {
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(webView);
                        resultMsg.sendToTarget();
                    }
                    if (window.getRootView() != null) {
                        // Schedules 300 redraws of the root view 10 ms apart (delays 0, 10, … 2990
                        // ms), so the screen is refreshed for about three seconds after opening.
                        for (int i = 0; i < 300; i++) {
                            window.getRootView().postInvalidateDelayed(i * 10);
                        }
                    }
                } else {
                    // Removal and destruction are posted rather than run inside the animation
                    // callback, so the view tree is not changed during the current pass.
                    window.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup viewParent = (ViewGroup) getNotScrollableParent(window);
                            if (viewParent != null) {
                                viewParent.removeView(window);
                            }
                            if (webView != null) {
                                destroyWebView(webView);
                            }
                        }
                    });
                }
            }
        });

        window.startAnimation(animationSet);
    }

    public final WindowCustomizer getWindowCustomizer() {
        return mWindowCustomizer;
    }

    public void setWindowCustomizer(WindowCustomizer customizer) {
        mWindowCustomizer = customizer;
    }

    @Override
    public void onCloseWindow(WebView view) {
        // A missing tag counts as an empty string, so only a WebView tagged "POPUP" (any case) is
        // treated as a popup.
        boolean isPopup = "POPUP".equalsIgnoreCase((view.getTag() != null) ? view.getTag().toString() : "");
        // The listener can consume the close by returning true, which skips both the popup close
        // and finishing the activity.
        if (mOnWebClosedListener != null && mOnWebClosedListener.onWebClosed(view, isPopup)) {
            return;
        }

        if (isPopup) {
            closeWindow(mActivity, view);
        } else {
            mActivity.finish();
        }
    }

    /**
     * Animates the popup's container, which is the WebView's parent past any scroll wrapper, not
     * the WebView alone.
     */
    protected void closeWindow(final Context context, final WebView webView) {
        View window = (View) getNotScrollableParent(webView);
        animateWindow(window, webView, null, false);
    }

    /**
     * When the WebView is still attached, destruction is posted to its parent's queue so it runs
     * after pending work on that view.
     */
    private void destroyWebView(final WebView webView) {
        if (webView.getParent() != null) {
            ((View) webView.getParent()).post(new Runnable() {
                @Override
                public void run() {
                    destroyWebViewProc(webView);
                }
            });
        } else {
            destroyWebViewProc(webView);
        }
    }

    private void destroyWebViewProc(WebView webView) {
        // An `HaWebView` tears itself down through `onDestroy`. Any other WebView is detached,
        // emptied and destroyed here, in that order.
        if (webView instanceof HaWebView) {
            HaWebView haWebView = (HaWebView) webView;
            haWebView.onDestroy();
        } else {
            if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // `invoke` is always called with `retain` false, so the answer holds only for this request
        // and the user is asked again next time.
        Dialog dialog = HaUtil.showConfirm(mActivity, origin + " 에서 위치 정보를 사용하려고 합니다. 허용하시겠습니까?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, true, false);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, false, false);
            }
        });

        // Cancelling the dialog, for example with back, denies access just as the negative button
        // does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.invoke(origin, false, false);
            }
        });
        dialog.show();
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Forwards with a fixed orientation value; the other overload sets the sensor orientation
        // no matter which value it is given.
        onShowCustomView(view, 1, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        // On API 14 and later, a second custom view while one is showing is rejected at once
        // through its callback. Otherwise the view is wrapped in a black holder over the whole
        // decor view. The current orientation is saved so `closeYoutubeFullScreen` can restore it.
        if (Build.VERSION.SDK_INT >= 14) {
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mOriginalOrientation = mActivity.getRequestedOrientation();
            FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
            mFullScreenHolder = new FullscreenHolder(mActivity);
            mFullScreenHolder.addView(view, COVER_SCREEN_PARAMS);
            decor.addView(mFullScreenHolder, COVER_SCREEN_PARAMS);

            mCustomView = view;
            setFullscreen(mActivity, true);
            mCustomViewCallback = callback;
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        closeYoutubeFullScreen(mActivity);
    }

    /**
     * Fullscreen state is static, so one custom view at a time is tracked for all instances and
     * activities.
     */
    public static View mCustomView;
    private static FullscreenHolder mFullScreenHolder;
    private static WebChromeClient.CustomViewCallback mCustomViewCallback;
    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    private static int mOriginalOrientation;

    /**
     * Fills the screen in black and consumes every touch, so touches do not reach the page
     * underneath.
     */
    private static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context context) {
            super(context);
            setBackgroundColor(0xff000000);
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * Returns false when no custom view is showing, so callers such as `onBackPressed` go on with
     * their normal handling. Otherwise it undoes `onShowCustomView` step by step and notifies the
     * saved callback.
     */
    private static boolean closeYoutubeFullScreen(Activity activity) {
        if (mCustomView == null) {
            return false;
        }
        setFullscreen(activity, false);
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.removeView(mFullScreenHolder);
        mFullScreenHolder = null;
        mCustomView = null;
        mCustomViewCallback.onCustomViewHidden();
        activity.setRequestedOrientation(mOriginalOrientation);
        return true;
    }

    /**
     * Sets or clears only the `FLAG_FULLSCREEN` bit and leaves the other window flags as they
     * were.
     */
    private static void setFullscreen(Activity activity, boolean enabled) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    /**
     * Leaving fullscreen uses up the back press. Otherwise the back press applies to the topmost
     * WebView, meaning the newest popup if any, not to the WebView passed in.
     */
    final void onBackPressed(Activity activity, WebView webView) {
        if (closeYoutubeFullScreen(activity)) {
            return;
        }

        ViewGroup parent = (ViewGroup) getNotScrollableParent(webView);

        WebView lastWebView = findLastWebView(parent);

        final boolean canGoBack;
        if (lastWebView instanceof HaWebView) {
            // An `HaWebView` does not go back when its URL contains "close=true" or it reports
            // being on its first page.
            canGoBack = lastWebView.canGoBack() && !lastWebView.getUrl().contains("close=true") && !(((HaWebView) lastWebView).isFirstPage());
        } else {
            // History item 0 is the oldest entry. Being back on it, or on it with a trailing "#",
            // counts as having no history. For example, if the oldest entry is "page.html" and the
            // current URL is "page.html#", the window closes instead of going back.
            WebBackForwardList history = lastWebView.copyBackForwardList();
            String lastUrl = (history != null && history.getSize() > 0) ? history.getItemAtIndex(0).getUrl() : null;
            canGoBack = lastWebView.canGoBack() && !TextUtils.isEmpty(lastUrl)
                    && !lastWebView.getUrl().equals(lastUrl)
                    && !lastWebView.getUrl().equals(lastUrl + "#")
                    && !lastWebView.getUrl().contains("close=true");
        }

        if (canGoBack) {
            lastWebView.goBack();
        } else {
            // Closing goes through `onCloseWindow`, so the listener and the popup-or-finish choice
            // apply here too.
            onCloseWindow(lastWebView);
        }
    }

    private static WebView findLastWebView(final ViewGroup parent) {
        return findLastWebView(parent, 0);
    }

    /**
     * Searches depth-first in child order, and a later match replaces an earlier one; a direct
     * WebView child is taken as it is, without searching inside it. For children [WebView A,
     * Frame{WebView B}] the result is B; for [Frame{B}, WebView A] it is A. It returns null if no
     * WebView exists.
     */
    private static WebView findLastWebView(final ViewGroup parent, final int depth) {
        WebView currentWebView = null;
        for (int childIndex = 0; childIndex < parent.getChildCount(); childIndex++) {
            View child = parent.getChildAt(childIndex);
            if (child instanceof WebView) {
                currentWebView = (WebView) child;
            } else if (child instanceof ViewGroup) {
                WebView grandChildFrontView = findLastWebView((ViewGroup) child, (depth + 1));
                currentWebView = (grandChildFrontView != null) ? grandChildFrontView : currentWebView;
            }
        }
        return currentWebView;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
        Dialog dialog = HaUtil.showConfirm(mActivity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });

        // The confirm dialog is built with a dismiss listener that resolves the unload prompt as
        // cancel. The method returns true to report that the prompt is handled.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                result.cancel();
            }
        });

        return true;
    }
}
