/*
 * Drives a hybrid app's WebView. It manages loading indicators, sends Play Store and non-http
 * links to HaUtil.open, and shows an error view after a page fails. onPageStarted clears the error
 * flag and shows progress. The error callbacks set the flag through onError when the code is in
 * the handled set. onPageFinished then either adds an error view tagged "error" or removes earlier
 * ones, and calls onPageLoaded. onPageLoaded hides indicators, loads a one-shot reserved URL, and
 * may finish the Activity when the current URL contains a finish keyword. Dialogs for SSL errors
 * and form resubmission appear only when the context is an Activity.
 */
package com.ha.webkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ha.template.BaseConfirm;
import com.ha.util.HaLog;
import com.ha.util.HaUtil;
import com.ha.view.HaWebErrorView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <pre>
 * @desc 하이브리드 앱에서 사용될 수 있는 WebViewClient
 * @조건
 * 1. 로딩시 SwipeRefresh 로딩을 종료처리
 * 2. 로딩시 프로그래스 바 제어
 * 3. https://play.google.com/store 처리 추가
 * 4. 약속되지 않은 Scheme URL을 처리 open함수 사용
 * 5. 페이지 에러 발생시 처리할 수 있도록 OnErrorListener 추가
 * 6. 페이지 로딩 이후 예약 URL 노출하도록 setReserveUrl 추가
 * 7. 특정 URL 노출시 액티비티 종료처리할 수 있도록 setFinishKeywords 추가
 * 8. 재전송 확인창 처리
 * </pre>
 */
public class HaWebViewClient extends WebViewClient
{
    /**
     * Used to open external links and, when it is an Activity, to show dialogs, set a result and
     * finish.
     */
    private Context mContext;
    private View mProgress;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * One-shot URL that onPageLoaded loads once and then clears.
     */
    private String mReserveUrl;
    private OnErrorListener mOnErrorListener;
    /**
     * Set by onError, cleared at each onPageStarted, and read in onPageFinished to decide whether
     * an error view is added.
     */
    private boolean isError = false;
    /**
     * Substrings matched against view.getUrl() in onPageLoaded; a null or empty list turns the
     * check off.
     */
    private ArrayList<String> finishKeywords;


    public interface OnErrorListener
    {
        /**
         * Called when a counted error occurs, after isError has been set for the current load.
         */
        void onError(WebView view);
    }

    public HaWebViewClient(Context mContext)
    {
        this(mContext, null, null);
    }

    public HaWebViewClient(Context mContext, View progress)
    {
        this(mContext, progress, null);
    }

    public HaWebViewClient(Context mContext, View progress, SwipeRefreshLayout swipeRefreshLayout)
    {
        this.mContext = mContext;
        this.mProgress = progress;
        this.mRefreshLayout = swipeRefreshLayout;
    }

    /**
     * <pre>
     * @desc getContext 사용을 권장함
     * </pre>
     */
    @Deprecated
    protected Activity getActivity()
    {
        // Returns null for any context that is not an Activity, such as an application context.
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    protected Context getContext()
    {
        return mContext;
    }

    protected View getProgress()
    {
        return mProgress;
    }

    public void setReserveUrl(String url)
    {
        mReserveUrl = url;
    }

    public void setOnErrorListener(OnErrorListener onErrorListener)
    {
        mOnErrorListener = onErrorListener;
    }

    public void setFinishKeywords(ArrayList<String> finishKeywords) {
        this.finishKeywords = finishKeywords;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        HaLog.d(url);

        isError = false;
        super.onPageStarted(view, url, favicon);

        // about:blank returns early, so the loading flag is not set and the progress view is not
        // shown; isError has already been cleared above.
        if (url != null && url.equals("about:blank"))
        {
            if (view instanceof HaWebView)
            {
                ((HaWebView) view).clearParentSwipeRefreshLayoutData();
            }
            return;
        }

        if (view != null && view instanceof HaWebView)
        {
            ((HaWebView) view).setLoading(true);
            ((HaWebView) view).clearParentSwipeRefreshLayoutData();
        }
        if (mProgress != null)
        {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        HaLog.d(url);

        // Play 스토어 링크와 http가 아닌 Scheme URL은 open 처리
        if (url.contains("//play.google.com/store") || (!url.startsWith("http") && !url.equals("about:blank")))
        {
            if (view != null && view instanceof HaWebView)
            {
                ((HaWebView) view).setLoading(false);
            }
            HaUtil.open(mContext, url);
            return true;
        }
        else
        {
            // Other URLs are left to the default handling, which lets the WebView load them
            // itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        // Below Lollipop the request URL is not read, so the empty string is passed on; it does
        // not start with http and is not about:blank, so it goes to HaUtil.open.
        String requestUrl = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            requestUrl = request.getUrl().toString();
        }

        return shouldOverrideUrlLoading(view, requestUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        HaLog.d(url);

        super.onPageFinished(view, url);

        // A failed load gets a fresh error view. A successful load removes every child tagged
        // "error" that was left by an earlier failure.
        if (isError) {
            showErrorView(view, url);
        } else {
            for (int i = 0; i < view.getChildCount(); i++) {
                if (view.getChildAt(i).getTag() != null && view.getChildAt(i).getTag().equals("error")) {
                    HaLog.d("errorview removed");
                    view.removeView(view.getChildAt(i));
                    // Removing a child shifts later children down one index; stepping back keeps
                    // an adjacent error view from being skipped.
                    i--;
                }
            }
        }

        onPageLoaded(view);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        HaLog.e(" errorCode : " + errorCode + ", description : " + description);

        // Indicators are hidden for every error, including codes that are not counted as errors
        // below.
        onPageLoaded(view);
        super.onReceivedError(view, errorCode, description, failingUrl);
        // This legacy callback carries no frame information, so any listed code marks the page as
        // failed.
        if (isError(errorCode))
        {
            onError(view);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        HaLog.e("");

        onPageLoaded(view);
        super.onReceivedError(view, request, error);

        if (error == null)
        {
            return;
        }

        HaLog.e("errorCode : " + error.getErrorCode() + ", description : " + error.getDescription());

        // Only main-frame failures mark the page as failed; subresource failures such as images or
        // scripts just hide the indicators.
        if (request != null && request.isForMainFrame() && isError(error.getErrorCode()))
        {
            onError(view);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        HaLog.e("");

        // HTTP status errors hide the indicators but never set isError, so no error view follows
        // them.
        onPageLoaded(view);
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
    {
        HaLog.e("");

        // Without an Activity there is nothing to show a dialog on, so the default handling
        // applies.
        if (!(mContext instanceof Activity))
        {
            super.onReceivedSslError(view, handler, error);
        }
        else
        {
            // The page is not loaded over a connection whose certificate failed; the user is told why.
            handler.cancel();
            HaUtil.showDialog((Activity) mContext, "사이트의 보안 인증서가 유효하지 않습니다.", "보안 경고", null);
        }
    }

    /**
     * Reached from page finish, both error callbacks, the HTTP error callback and a declined
     * resubmission, so it can run more than once for one load.
     */
    protected void onPageLoaded(WebView view)
    {
        // SwipeRefreshLayout 로딩 처리
        if (mRefreshLayout != null)
        {
            mRefreshLayout.setRefreshing(false);
        }

        // ProgressBar 처리
        if (mProgress != null)
        {
            mProgress.setVisibility(View.GONE);
        }

        if (view != null && view instanceof HaWebView)
        {
            ((HaWebView) view).setLoading(false);
        }

        // 예약 URL 처리
        if (!TextUtils.isEmpty(mReserveUrl))
        {
            // Returning here skips the invalidation and finish-keyword steps for this pass; they
            // run when the reserved page itself finishes. The field is cleared first so that
            // finish does not reload it.
            view.loadUrl(mReserveUrl);
            mReserveUrl = null; //하나만 지정하도록 변수 초기화
            return;
        }

        // KitKat 이하에서는 화면 갱신을 위해 반복 invalidate
        if (Build.VERSION.SDK_INT <= 19)
        {
            // Posts ten invalidations at 100 ms steps, from 100 ms to 1000 ms after the load.
            for (int i = 1; i <= 10; i++)
            {
                if (view != null)
                {
                    view.postInvalidateDelayed(100 * i);
                }
            }
        }

        // set Result if necessary
        if (finishKeywords != null && finishKeywords.size() > 0 && view != null && view.getUrl() != null && getContext() instanceof Activity) {
            for (String keyword : finishKeywords) {
                if (view.getUrl().contains(keyword)) {
                    ((Activity) getContext()).setResult(Activity.RESULT_OK, ((Activity)getContext()).getIntent());
                    ((Activity) getContext()).finish();
                    break;
                }
            }
        }
    }

    @Override
    public void onFormResubmission(final WebView view, final Message dontResend, final Message resend)
    {
        // With no Activity to ask, the form is resent without confirmation.
        if (!(mContext instanceof Activity))
        {
            resend.sendToTarget();
        }
        else
        {
            HaUtil.showConfirm((Activity) mContext, "해당 페이지로 이동하면 기존 작업을 반복할 수 있습니다.\n계속하시겠습니까?", "양식 다시 제출 확인", "계속", "취소", new BaseConfirm.OnConfirmListener()
            {
                @Override
                public void onConfirm(DialogInterface dialog)
                {
                    resend.sendToTarget();
                }

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    dontResend.sendToTarget();
                    // After the user declines, indicators are cleared and the other onPageLoaded
                    // steps run.
                    onPageLoaded(view);
                }
            });
        }
    }

    /**
     * Subclasses can override this to supply their own view; returning null suppresses the error
     * view.
     */
    protected View onShowErrorView(WebView webView, String url){
        return new HaWebErrorView(mContext);
    }

    private void onError(WebView view)
    {
        isError = true;

        if (mOnErrorListener != null)
        {
            mOnErrorListener.onError(view);
        }
    }

    private void showErrorView(WebView webView, String url) {
        View errorView = onShowErrorView(webView, url);
        if (errorView == null) {
            return;
        }

        // The tag lets onPageFinished find and remove this view on a later successful load.
        errorView.setTag("error");

        // Added as a child of the WebView and sized to fill it.
        webView.addView(errorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        HaLog.d("errorview added");
    }

    private boolean isError(int errorCode)
    {
        // Codes not listed, such as ERROR_TOO_MANY_REQUESTS, return false and never trigger
        // onError.
        boolean isError = false;
        switch (errorCode)
        {
            case WebViewClient.ERROR_AUTHENTICATION:            // 서버에서 사용자 인증 실패
            case WebViewClient.ERROR_BAD_URL:                   // 잘못된 URL
            case WebViewClient.ERROR_CONNECT:                   // 서버로 연결 실패
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:      // SSL handshake 수행 실패
            case WebViewClient.ERROR_FILE:                      // 일반 파일 오류
            case WebViewClient.ERROR_FILE_NOT_FOUND:            // 파일을 찾을 수 없습니다
            case WebViewClient.ERROR_HOST_LOOKUP:               // 서버 또는 프록시 호스트 이름 조회 실패
            case WebViewClient.ERROR_IO:                        // 서버에서 읽거나 서버로 쓰기 실패
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:      // 프록시에서 사용자 인증 실패
            case WebViewClient.ERROR_REDIRECT_LOOP:             // 너무 많은 리디렉션
            case WebViewClient.ERROR_TIMEOUT:                   // 연결 시간 초과
            case WebViewClient.ERROR_UNKNOWN:                   // 일반 오류
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:   // 지원되지 않는 인증 체계
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:        // URI가 지원되지 않는 방식
                isError = true;
                break;
        }

        return isError;
    }
}
