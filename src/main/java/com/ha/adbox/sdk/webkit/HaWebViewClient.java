/*
 * Drives page loading for an HaWebView. On start it sets the loading flag, resets the swipe state
 * and shows the progress view; on finish it hides the progress view and clears the flag. Play
 * Store links and non-http schemes are handed to HaUtil.open instead of loading. Main-frame errors
 * either finish the Activity or set isError, which onPageFinished turns into an HaWebErrorView
 * tagged "error", and the next error-free finish removes such views. Certificate errors cancel the
 * load and show a dialog, and a form resubmission asks before resending.
 */
package com.ha.adbox.sdk.webkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ha.adbox.sdk.util.HaLog;
import com.ha.adbox.sdk.util.HaUtil;
import com.ha.adbox.sdk.view.HaWebErrorView;

public class HaWebViewClient extends WebViewClient {

	private Activity mActivity;
	private View mProgress;
	/**
	 * Reset on each page start and set by onError; onPageFinished reads it to choose between
	 * adding and removing error views.
	 */
	private boolean isError = false;
	/**
	 * When false, an error finishes the Activity instead of showing the error view.
	 */
	private boolean mEnableErrorPage;

	public HaWebViewClient(Activity act, View progress, boolean enableErrorPage) {

		mActivity = act;
		mProgress = progress;

		mEnableErrorPage = enableErrorPage;
	}

	protected Activity getActivity() {
		return mActivity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		HaLog.d(url);
		super.onPageStarted(view, url, favicon);

		isError = false;

		if (view != null && view instanceof HaWebView) {
			((HaWebView) view).setLoading(true);
			((HaWebView) view).clearParentSwipeRefreshLayoutData();
		}

		if (mProgress != null) mProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		HaLog.d(url);

		if (url.startsWith("https://play.google.com/store") || !url.startsWith("http") && !url.equals("about:blank")) {
			if (view != null && view instanceof HaWebView) {
				((HaWebView) view).setLoading(false);
			}

			HaUtil.open(mActivity, url);
			return true;
		}

		return super.shouldOverrideUrlLoading(view, url);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

		String url = request.getUrl().toString();

		// Applies the same rule as the string overload, for the request-based callback.
		if (url.startsWith("https://play.google.com/store") || !url.startsWith("http") && !url.equals("about:blank")) {
			if (view != null && view instanceof HaWebView) {
				((HaWebView) view).setLoading(false);
			}

			HaUtil.open(mActivity, url);
			return true;
		}

		return super.shouldOverrideUrlLoading(view, request);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		HaLog.d(url);
		super.onPageFinished(view, url);

		if(!isError) {
			// i-- keeps the index on the child that shifted into the removed slot, so adjacent
			// error views are all removed.
			for ( int i = 0; i < view.getChildCount(); i++ ) {
				if(view.getChildAt(i).getTag() != null && view.getChildAt(i).getTag().equals("error")) {
					HaLog.d("errorview removed" );
					view.removeView(view.getChildAt(i));
					i--;
				}
			}
		} else {
			// The error view is added as a child that fills the WebView, covering the page.
			HaWebErrorView errorView = new HaWebErrorView(mActivity);
			errorView.setTag("error");
			view.addView(errorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		loadComplete(view);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		HaLog.e("WebView view, int errorCode, String description, String failingUrl");

		// Every error reported through this callback takes the error path.
		onError();
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

		HaLog.e("WebView view, WebResourceRequest request, WebResourceError error");

		// Subresource failures are ignored; only a failure of the main document takes the error
		// path.
		if (request.isForMainFrame()) onError();
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		HaLog.e("");
		super.onReceivedHttpError(view, request, errorResponse);
	}

	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

		HaLog.e("");

		// 인증서가 유효하지 않은 연결로는 페이지를 열지 않고, 그 이유를 알린다.
		handler.cancel();
		HaUtil.showDialog(mActivity, "사이트의 보안 인증서가 유효하지 않습니다.");
	}

	private void loadComplete(WebView view) {
		if (mProgress != null) mProgress.setVisibility(View.GONE);
		if (view != null) {
			view.setVisibility(View.VISIBLE);

			if (view instanceof HaWebView) {
				((HaWebView) view).setLoading(false);
			}
		}
	}

	@Override
	public void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
		String msg = "해당 페이지로 이동하면 기존 작업을 반복할 수 있습니다.\n계속하시겠습니까?";
		// Continue resends the form. Cancel tells the WebView not to resend and hides the progress
		// view as if loading had ended.
		HaUtil.showConfirm(mActivity, msg, "양식 다시 제출 확인", "계속", "취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				resend.sendToTarget();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dontResend.sendToTarget();
				loadComplete(view);
			}
		});
	}

	private void onError() {
		if (!mEnableErrorPage) {
			mActivity.finish();
		} else {
			isError = true;
		}
	}
}
