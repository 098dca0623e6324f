/*
 * Routes a WebView's JavaScript dialogs, geolocation prompts, file pickers, popup windows and
 * video full-screen through the host Activity. JavaScript alert, confirm, prompt and beforeunload
 * calls are shown with HaUtil dialogs, and each answers its JsResult. File choosers start an
 * Activity for result, so the host must forward onActivityResult here for the stored ValueCallback
 * to be answered. New windows are built by a WindowCustomizer that inflates a layout, finds its
 * last WebView, tags it "POPUP" and adds it over the opener; onCloseWindow and onBackPressed use
 * that tag to either remove the popup or finish the Activity. Full-screen state lives in static
 * fields, so every instance in the process shares it.
 */
package com.ha.webkit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.ha.HungryAppSdk;
import com.ha.R;
import com.ha.template.BaseConfirm;
import com.ha.template.BasePrompt;
import com.ha.util.HaLog;
import com.ha.util.HaUtil;
import com.ha.view.ProgressWheel;
import com.ha.view.ScalableLayout;
import com.kakao.usermgmt.LoginButton;

public class HaWebChromeClient extends WebChromeClient {
    /**
     * Request code the host Activity must pass back unchanged through onActivityResult so the
     * pending file callbacks get answered.
     */
    public static final int REQUESTCODE_FILECHOOSER = 369;

    /**
     * Saved in onShowCustomView and notified in closeYoutubeFullScreen; it is static, so it is
     * shared across all client instances.
     */
    private static WebChromeClient.CustomViewCallback      mCustomViewCallback;
    /**
     * 유튜브 전체 화면인 경우, View
     */
    public static View mCustomView;

    /**
     * Black, touch-eating container added to the window's decor view around the video view; kept
     * statically so closeYoutubeFullScreen can remove it.
     */
    private static FullscreenHolder        mFullScreenHolder;

    /**
     * Static, so a setWindowOpenAnimation or setWindowCloseAnimation call on any instance changes
     * these for all instances; a value of 0 skips the animation in onCreateWindow and closeWindow.
     */
    private static       int                mWindowOpenAnim  = R.anim.slide_in_up;
    private static       int                mWindowCloseAnim = R.anim.slide_out_down;

    /**
     * Optional; when null, onProgressChanged returns immediately and progress is not shown.
     */
    private ProgressBar mProgressBar;
    private Activity mActivity;

    /**
     * Pending upload callbacks, one for each chooser entry point; at most one of each is held, and
     * onActivityResult answers and clears them.
     */
    private ValueCallback<Uri> mUploadFile;
    private ValueCallback<Uri[]> mFilePathCallback;

    private HaWebView.OnWebClosedListener mOnWebClosedListener;

    /**
     * If the listener returns true from onWebClosed, onCloseWindow skips its default popup removal
     * or Activity finish.
     */
    void setOnWebClosedListener(HaWebView.OnWebClosedListener onWebClosedListener) {
        this.mOnWebClosedListener = onWebClosedListener;
    }

    /** 유튜브 전체화면 진입 전의 화면 방향 저장 */
    private static int mOriginalOrientation;

    /**
     * Created in the constructor, so popups use the layout path by default; passing null to
     * setWindowCustomizer switches onCreateWindow to the external-browser branch.
     */
    private WindowCustomizer mWindowCustomizer;

    public HaWebChromeClient(Activity activity) {
        this(activity, null);
    }

    public HaWebChromeClient(Activity activity, ProgressBar progressBar) {
        this.mActivity = activity;
        this.mProgressBar = progressBar;
        this.mWindowCustomizer = new WindowCustomizer(mActivity);
    }

    protected final Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // For example, at progress 50 with the bar hidden, it is shown and set to 50; at 95 it is
        // hidden. The value is still set while the bar is hidden.
        if(mProgressBar == null) return;

        if(newProgress >= 90 && mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
        else if(newProgress < 90 && mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mProgressBar.setProgress(newProgress);
    }

    @Override
    final public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Returning true tells the WebView the alert is handled here; the page stays blocked until
        // the dismiss listener calls confirm.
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
    final public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // The two buttons map to confirm and cancel. The dismiss listener also answers cancel, so
        // a dialog closed another way does not leave the script waiting.
        Dialog dialog = HaUtil.showConfirm(mActivity, message, new BaseConfirm.OnConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                result.confirm();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                result.cancel();
            }
        });
        dialog.show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // The typed text becomes the prompt's return value; cancelling or dismissing returns as a
        // cancelled prompt.
        Dialog dialog = HaUtil.showPrompt(mActivity, message, defaultValue, new BasePrompt.OnPromptListener() {
            @Override
            public void onConfirm(DialogInterface dialog, String userInput) {
                result.confirm(userInput);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();

            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                result.cancel();
            }
        });
        dialog.show();
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadFile = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        mActivity.startActivityForResult(intent, REQUESTCODE_FILECHOOSER);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Passes an empty capture value, so this overload ends in the same chooser as the
        // three-argument one.
        openFileChooser(uploadMsg, acceptType, "");
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // acceptType and capture are ignored; the chooser always offers every MIME type.
        mUploadFile = uploadMsg;

        showImageChooser();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Only one array callback can be pending, so an earlier unanswered request is answered
        // with null before it is replaced. fileChooserParams is not read.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;

        showImageChooser();
        return true;
    }

    private void showImageChooser() {
        // Wraps an any-type GET_CONTENT request in a system chooser titled "파일 업로드"; the empty
        // initial-intents array adds no extra sources such as a camera.
        Intent fileSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileSelectionIntent.setType("*/*");

        Intent pickIntent = new Intent(Intent.ACTION_CHOOSER);
        pickIntent.putExtra(Intent.EXTRA_INTENT, fileSelectionIntent);
        pickIntent.putExtra(Intent.EXTRA_TITLE, "파일 업로드");

        Intent[] intentArray = new Intent[0];
        pickIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        mActivity.startActivityForResult(pickIntent, REQUESTCODE_FILECHOOSER);
    }

    private ViewParent getNotScrollableParent(View view) {
        // Skips exactly one ScrollView or SwipeRefreshLayout wrapper and returns its parent;
        // otherwise it returns the direct parent. Deeper nesting of wrappers is not skipped.
        ViewParent parent = view.getParent();

        if(parent instanceof ScrollView || parent instanceof SwipeRefreshLayout) {
            parent = parent.getParent();
        }

        return parent;
    }

    @Override
    final public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if(mWindowCustomizer == null) {
            // Without a customizer, the new window is a bare WebView whose every navigation is
            // sent to an external ACTION_VIEW intent and never loads in the app.
            WebView newWebView1 = new WebView(mActivity);
            newWebView1.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    mActivity.startActivity(intent);

                    return true;
                }
            });
            ((WebView.WebViewTransport)resultMsg.obj).setWebView(newWebView1);
            // Sending the message hands the new WebView back to the opener so the window's content
            // loads into it.
            resultMsg.sendToTarget();
            return true;
        } else {
            // Inflates the popup layout and attaches it next to the opener; it throws
            // IllegalArgumentException when the layout has no WebView.
            mWindowCustomizer.initWindow(view);

            // window : 팝업 화면의 최상위 View
            View window = mWindowCustomizer.getView() == null ? mWindowCustomizer.getViewInternal() : mWindowCustomizer.getView();

            WebView popupWebView = mWindowCustomizer.getWebView();

            // Reached only if an overriding getWebView returns null. The result message is then
            // never sent, so the new window gets no WebView.
            if(popupWebView == null) {
                HaLog.e("popupWebView is null");
                return true;
            }

            if(mWindowOpenAnim != 0) {
                window.startAnimation(AnimationUtils.loadAnimation(mActivity, mWindowOpenAnim));
            }

            ((WebView.WebViewTransport)resultMsg.obj).setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }
    }

    public final WindowCustomizer getWindowCustomizer() {
        return mWindowCustomizer;
    }

    public void setWindowCustomizer(WindowCustomizer windowCustomizer) {
        this.mWindowCustomizer = windowCustomizer;
    }

    @Override
    public void onCloseWindow(WebView webView) {
        // Only a WebView tagged "POPUP" (case-insensitive, as set in initWindow) counts as a
        // popup; a null or other tag means the main page. So window.close() in a popup removes it,
        // while in the main page it finishes the Activity.
        String tag = "POPUP".equalsIgnoreCase(webView.getTag() != null ? webView.getTag().toString() : "") ? "POPUP" : "NORMAL";
        boolean isPopup = "POPUP".equalsIgnoreCase(tag);

        if(mOnWebClosedListener == null || !mOnWebClosedListener.onWebClosed(webView, isPopup)) {
            if (isPopup) {
                closeWindow(mActivity, webView);
            } else {
                mActivity.finish();
            }
        }
    }

    protected void closeWindow(final Context context, final WebView webView) {
        // Removes the WebView's nearest non-wrapper parent from that parent's own container. The
        // popup layout must therefore hold its WebView, optionally inside one ScrollView or
        // SwipeRefreshLayout, directly under the root that initWindow attached.
        final View parent = (View) getNotScrollableParent(webView);

        final ViewGroup parentInParent = (ViewGroup) getNotScrollableParent(parent);

        if(mWindowCloseAnim != 0) {
            Animation anim = AnimationUtils.loadAnimation(context, mWindowCloseAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted so the view tree is not changed inside the animation
                    // callback. Destruction follows removal so the WebView is detached first.
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            parentInParent.removeView(parent);

                            destroyWebView(webView);
                        }
                    });
                }
            });
            parent.startAnimation(anim);
        } else {
            parent.post(new Runnable() {
                @Override
                public void run() {
                    parentInParent.removeView(parent);

                    destroyWebView(webView);
                }
            });
        }
    }

    private void destroyWebView(final WebView webView) {
        // Called after the container is removed, the WebView still has that container as its
        // parent, so destruction is deferred one more main-thread message.
        if (webView.getParent() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    destroyWebViewProc(webView);
                }
            });
        } else {
            destroyWebViewProc(webView);
        }
    }

    /**
     * 웹뷰 종료 프로세스
     *
     * @param webView 웹뷰
     */
    private void destroyWebViewProc(WebView webView) {
        // HaWebView runs its own teardown. A plain WebView is detached and emptied first, and
        // destroy is called last because the view is unusable after it.
        if (webView instanceof HaWebView) {
            ((HaWebView) webView).onDestroy();
        }
        else {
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
        // Confirm or cancel can be followed by the dismiss listener. The shared flag lets only the
        // first answer reach the callback, and retain=false means the origin is asked again next
        // time.
        final boolean[] answered = new boolean[1];
        Dialog dialog = HaUtil.showConfirm(mActivity, origin + " 에서 현재 위치 정보를 사용하려고 합니다. 허용하시겠습니까?", new BaseConfirm.OnConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                answerGeolocation(answered, callback, origin, true);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                answerGeolocation(answered, callback, origin, false);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                answerGeolocation(answered, callback, origin, false);
            }
        });
        dialog.show();
    }

    private static void answerGeolocation(boolean[] answered, GeolocationPermissions.Callback callback, String origin, boolean allow) {
        // Guard set before invoking, so later calls from the same dialog return here.
        if (answered[0]) return;
        answered[0] = true;
        callback.invoke(origin, allow, false);
    }

    /**
     * 전체화면을 가림. 주로 youtube를 전체화면으로 보는걸 위해...
     */
    private static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            // Black fills any area the video view does not cover.
            setBackgroundColor(Color.parseColor("#000000"));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consumes every touch so nothing underneath the full-screen video receives input.
            return true;
        }
    }

    /**
     * 전체화면 View를 화면 전체에 채우기 위한 프레임레이아웃 설정 값
     */
    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Custom views are handled only from API 14; below that the method does nothing and
            // the callback is never called. A second request while one is shown is rejected at
            // once through its own callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // Saved before the orientation is changed so closeYoutubeFullScreen can restore it.
            mOriginalOrientation = mActivity.getRequestedOrientation();

            // Adding the holder to the decor view covers the whole window, including any action
            // bar, not just the WebView's area.
            FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
            mFullScreenHolder = new FullscreenHolder(mActivity);
            mFullScreenHolder.addView(view, COVER_SCREEN_PARAMS);
            decor.addView(mFullScreenHolder, COVER_SCREEN_PARAMS);

            mCustomView = view;

            // 동영상 재생시 전체화면으로 전환.
            setFullscreen(mActivity, true);

            mCustomViewCallback = callback;

            // 화면 회전 방향(사용자 설정을 따름)
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored; the video always follows the user's orientation
        // setting.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        closeYoutubeFullScreen(mActivity);
    }

    /**
     * 닫기 버튼이나 onBackPressed를 이용해 유튜브 전체화면을 닫는 경우에 호출
     */
    private static boolean closeYoutubeFullScreen(Activity activity) {
        // Returns false when no video is full-screen, which lets onBackPressed go on to page
        // navigation.
        if (mCustomView == null) {
            return false;
        }

        // 동영상 재생시 풀스크린 전환을 바로 원복
        setFullscreen(activity, false);

        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.removeView(mFullScreenHolder);
        mFullScreenHolder = null;
        mCustomView = null;

        // State is cleared before the callback, so a re-entrant onHideCustomView from within it
        // stops at the null check.
        mCustomViewCallback.onCustomViewHidden();

        activity.setRequestedOrientation(mOriginalOrientation);

        return true;
    }

    /**
     * 동영상 재생 시, 전체화면 또는 일반화면으로 설정
     *
     * @param activity 현재 Activity
     * @param enable true로 설정 시, 전체화면
     */
    private static void setFullscreen(Activity activity, boolean enable) {
        // Sets or clears FLAG_FULLSCREEN on the window attributes and, from API 16, also hides or
        // shows the status and navigation bars; the attributes are written back at the end.
        final Window win = activity.getWindow();

        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;

        if (enable) {
            // Only the fullscreen bit changes: OR sets it, AND with its complement clears it, and
            // the other window flags are kept.
            winParams.flags |= bits;
        }
        else {
            winParams.flags &= ~bits;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (enable) {
                win.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN);

                // The system clears these flags on user interaction, so this listener hides the
                // bars again while the video is shown.
                win.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Note that system bars will only be "visible" if none of the
                        // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                        if ((visibility & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN)) == 0) {
                            win.getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                            View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    }
                });
            }
            else {
                // The listener is removed before the bars are restored so it does not hide them
                // again.
                win.getDecorView().setOnSystemUiVisibilityChangeListener(null);
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        win.setAttributes(winParams);
    }

    final void onBackPressed(Activity activity, WebView webView, boolean onWebClosed) {
        // Leaving full-screen video takes priority and uses up the back press.
        if(closeYoutubeFullScreen(activity)) return;

        ViewGroup parent = (ViewGroup) getNotScrollableParent(webView);
        // Popups are added after the opener in the same container, so the last WebView found is
        // the topmost popup, or the opener when no popup is open.
        WebView view = findLastWebView(parent);

        HaLog.d("canGoBack : " + HaWebView.canGoBack(view));

        // When onWebClosed is true or there is no history, the found WebView is closed. A popup is
        // removed and the main page finishes the Activity, unless the listener consumes it.
        if(!onWebClosed && HaWebView.canGoBack(view)) {
            if(webView instanceof HaWebView) {
                view.goBack();
            } else {
                view.goBack();
            }
        }
        else {
            onCloseWindow(view);
        }
    }

    private static WebView findLastWebView(ViewGroup parent) {
        return findLastWebView(parent, 0);
    }
    /**
     * Depth-first in child order, and later matches replace earlier ones. For example,
     * [openerWebView, popupRoot[swipe[popupWebView]]] returns popupWebView. A WebView's own
     * children are not searched.
     */
    private static WebView findLastWebView(ViewGroup parent, int depth) {
        WebView lastWebView = null;

        View child;
        for(int i=0; i<parent.getChildCount(); i++) {
            child = parent.getChildAt(i);
            if(child instanceof WebView) {
                lastWebView = (WebView)child;
            } else if (child instanceof ViewGroup) {
                WebView current = findLastWebView((ViewGroup) child, depth + 1);
                if(current != null) lastWebView = current;
            }
        }

        return lastWebView;
    }

    /**
     * 페이지를 떠나기 전에 발생
     *
     * @param view 웹뷰
     * @param url 현재 Url
     * @param message 메시지
     * @param result JsResult.confirm():계속 진행, JsResult.cancel():중지
     * @return 항상 true
     */
    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
        Dialog dialog = HaUtil.showConfirm(mActivity, message, new BaseConfirm.OnConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                result.confirm();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        // Dismissing by any means answers cancel, which keeps the user on the page.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                result.cancel();
            }
        });

        // Returning true makes the WebView wait for this dialog's answer instead of showing its
        // own.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host Activity's onActivityResult. Other request codes are
        // ignored.
        switch(requestCode) {
            // 파일 업로드 결과
            case REQUESTCODE_FILECHOOSER:
                // When the pick is cancelled or no URI comes back, both pending callbacks get null
                // and are cleared so the page can ask again.
                if(resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                    }
                    if (mUploadFile != null) {
                        mUploadFile.onReceiveValue(null);
                    }
                    mFilePathCallback = null;
                    mUploadFile = null;
                    break;
                }

                // The API level decides which callback is used. Only data.getData() is read, so a
                // single URI is delivered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mFilePathCallback == null) {
                        return;
                    }

                    Uri[] results = new Uri[]{data.getData()};

                    mFilePathCallback.onReceiveValue(results);
                    mFilePathCallback = null;
                } else {
                    if (mUploadFile == null) {
                        return;
                    }

                    Uri result = data.getData();

                    mUploadFile.onReceiveValue(result);
                    mUploadFile = null;
                }
                break;
        }
    }

    public void setWindowOpenAnimation(String windowOpenAnim) {
        // Looks up the name as an anim resource. An unknown name gives 0 and keeps the current
        // animation for every instance.
        int animResID = HaUtil.getResourceID(mActivity, windowOpenAnim, "anim");

        if(animResID != 0) mWindowOpenAnim = animResID;
    }

    public void setWindowCloseAnimation(String windowCloseAnim) {
        int animResID =  HaUtil.getResourceID(mActivity, windowCloseAnim, "anim");

        if(animResID != 0) mWindowCloseAnim = animResID;
    }

    /**
     * Builds the popup view for onCreateWindow. Subclasses can supply a root through getView, pick
     * a layout through setContentView, run code in onCreate or change placement in
     * addWindowToParent. An inflated root is cached in rootView until the next initWindow clears
     * it.
     */
    public static class WindowCustomizer {
        private View rootView = null;
        private WebView webView;

        private int mLayoutResID = R.layout.ha_sdk_activity_webview;
        private boolean isSetContentView = false;
        /**
         * Defaults are copied from the SDK's static settings when the customizer is created; later
         * changes to those statics do not reach an existing customizer.
         */
        private boolean mEnableSwipeRefresh = HungryAppSdk.defaultWebViewSwipeRefreshEnable;
        private boolean mEnableProgress = HungryAppSdk.defaultWebViewProgressEnable;

        private Activity mActivity;

        public WindowCustomizer(Activity activity) {
            this.mActivity = activity;
        }

        protected final void setContentView(int layoutResID) {
            // Marks the layout as custom, so initWindow skips the default progress, swipe and
            // config setup.
            isSetContentView = true;
            this.mLayoutResID = layoutResID;
        }

        private void clear() {
            // Children are removed only from a root that is no longer attached. Dropping the
            // reference makes the next getViewInternal inflate a fresh layout for each popup.
            if(rootView != null) {
                if(rootView instanceof ViewGroup && rootView.getParent() == null) {
                    ((ViewGroup) rootView).removeAllViews();
                }
                rootView.destroyDrawingCache();
                rootView = null;
            }
        }

        final void initWindow(WebView webView1) {
            // Order matters: clear first so onCreate and findViewById work on a fresh layout, then
            // find the WebView, then configure it and attach it.
            clear();

            onCreate();

            final View window = getView() == null ? getViewInternal() : getView();

            webView = findLastWebView((ViewGroup)window);

            if(webView == null) {
                throw new IllegalArgumentException("onCreateWindow에 WebView가 존재하지 않습니다.");
            }

            // customizer에서 컨텐츠 뷰를 지정하지 않은 경우 기본 레이아웃을 초기화
            if(getView() == null && !isSetContentView) {
                // 설정한 테마 색상을 팝업의 PROGRESSBAR에 적용
                if(HungryAppSdk.sThemeColor != 0) {
                    ((ProgressWheel)findViewById(R.id.haWebViewActivityProgressWheel)).setBarColor(HungryAppSdk.sThemeColor);
                }

                // When progress is disabled, the view is hidden and null is passed to the config
                // hook.
                View progressLayout = findViewById(R.id.haWebViewActivityProgress);
                if(!mEnableProgress) {
                    progressLayout.setVisibility(View.GONE);
                    progressLayout = null;
                }

                // When swipe refresh is disabled, the layout is disabled, and HaWebView is told as
                // well so it does not re-enable it; null goes to the config hook.
                SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout)findViewById(R.id.haWebViewActivitySwipeLayout);
                if(!mEnableSwipeRefresh) {
                    swipeLayout.setEnabled(false);
                    if(webView instanceof HaWebView) {
                        ((HaWebView)webView).setSwipeRefreshEnable(false);
                    }
                    swipeLayout = null;
                }

                // Runs only for the default layout, after the enable flags are applied.
                if(HungryAppSdk.config != null) {
                    HungryAppSdk.config.onInitializeWebView(mActivity,
                            webView,
                            progressLayout,
                            swipeLayout,
                            (LoginButton)findViewById(R.id.haWebViewActivityKakaoLogin));
                }
            }

            // onCloseWindow에서 팝업 여부를 판단하기 위한 태그
            webView.setTag("POPUP");

            // Attaches the popup beside the opener WebView passed to onCreateWindow, not beside
            // the popup's own WebView.
            addWindowToParent(window, webView1);
        }

        protected WebView getWebView() {
            return webView;
        }

        /**
         * The popup is added to the opener's container using the opener's layout parameters, so it
         * covers the same area. A wrapping SwipeRefreshLayout or ScrollView is skipped here.
         */
        protected void addWindowToParent(View window, WebView webView) {
            // parent : WebView의 부모 레이아웃
            ViewParent parent = webView.getParent();

            // Only one wrapper level is skipped, matching getNotScrollableParent.
            if (webView.getParent() instanceof SwipeRefreshLayout || webView.getParent() instanceof ScrollView) {
                parent = parent.getParent();
            }

            // ScalableLayout keeps its own per-child parameters, so the opener's entry is used
            // there instead of getLayoutParams.
            if (parent instanceof ScalableLayout) {
                // 기존 WebView와 같은 위치에 팝업화면 추가
                ((ScalableLayout) parent).addView(window, ((ScalableLayout) parent).getChildLayoutParams(webView));
            } else {
                // 기존 WebView와 같은 위치에 팝업화면 추가
                ((ViewGroup) parent).addView(window,
                        webView.getLayoutParams());
            }
        }

        public final void setSwipeRefreshEnable(boolean enable) {
            // Takes effect only for popups created after the call, since initWindow reads it.
            this.mEnableSwipeRefresh = enable;
        }

        public final void setProgressEnable(boolean enable) {
            this.mEnableProgress = enable;
        }

        /**
         * onCreateWindow시 호출되는 메소드
         */
        protected void onCreate() { }

        /**
         * @return 팝업을 띄운 Activity
         */
        protected final Context getContext() {
            return mActivity;
        }

        private View getViewInternal() {
            if(rootView == null) {
                // Inflating with a null parent drops the root's layout_ attributes;
                // addWindowToParent supplies the opener's parameters instead.
                rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(mLayoutResID, null);
            }
            return rootView;
        }

        /**
         * 자동 생성된 View에서 View를 얻기 위해 사용
         *
         * @param resID 얻고자 하는 View의 리소스 ID
         * @return 찾은 View, 레이아웃 리소스 ID가 0이면 null
         */
        protected final View findViewById(int resID) {
            // A layout id of 0 gives null instead of inflating.
            if(mLayoutResID == 0) return null;
            return getViewInternal().findViewById(resID);
        }

        /**
         * 팝업의 Root View를 직접 지정할 때 재정의
         *
         * @return View, 기본값은 null
         */
        protected View getView() { return null; }
    }
}
