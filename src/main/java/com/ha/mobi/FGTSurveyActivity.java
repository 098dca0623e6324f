/*
 * Shows a survey web page full screen and reports completion back to the caller. It reads the
 * address and query parameters from the intent extras. onCreate appends the parameters as a GET
 * query, while onNewIntent posts them as a body. A custom web client watches each finished page
 * load. On a response page or an already-answered page it returns RESULT_OK with the launching
 * intent and closes.
 */
package com.ha.mobi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.ha.mobi.util.BaseWebViewActivity;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.MobiWebChromeClient;
import com.ha.mobi.util.MobiWebviewClient;

import org.apache.http.util.EncodingUtils;

public class FGTSurveyActivity extends BaseWebViewActivity {

	private static final String TAG = "WebViewActivity";
	String rootUrl = "";


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);

		View loadingView = findViewById(R.id.progress);
		// Assigned first so that the survey client built in the next statement receives this
		// WebView rather than null.
		webview = (WebView) findViewById(R.id.webView);
		webview = MobiUtil.initWebView(this, (WebView) findViewById(R.id.webView),
				loadingView, new SurveyWebviewClient(FGTSurveyActivity.this, webview, loadingView));

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		Uri.Builder uriBuilder = new Uri.Builder();
		Intent intent = getIntent();
		
		if (intent != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				for (String key : bundle.keySet())
				{
					// The "url" extra is the base address with "$" turned into "&"; every other
					// extra becomes a query parameter.
					if (key.equals("url"))
					{
						rootUrl    = intent.getStringExtra(key);
						rootUrl      = rootUrl.replace("$", "&");
					}
					else
					{
						uriBuilder.appendQueryParameter(key, intent.getStringExtra(key));
					}
				}
			}
		}
		
		if (TextUtils.isEmpty(rootUrl))
		{
			MobiUtil.showDialog(this, "잘못된 주소입니다.").setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					finish();
				}
			});
		}
		else
		{
			String query = uriBuilder.build().getEncodedQuery();
			Log.d(TAG, "query : " + query);
			if (TextUtils.isEmpty(query))
			{
				webview.loadUrl(rootUrl);
			}
			else
			{
				// Joins with "&" when the base already has a query, otherwise starts one with "?".
				webview.loadUrl(rootUrl + (rootUrl.contains("?") ? "&" : "?") + query);
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Uri.Builder uriBuilder = new Uri.Builder();
		if(intent != null)
		{
			Bundle bundle = intent.getExtras();
			if(bundle != null)
			{
				for(String key  : bundle.keySet() )
				{
					// onNewIntent reads the address from the "webview" key; if that key is absent,
					// the previous rootUrl stays in use.
					if(key.equals("webview"))
					{
						rootUrl = intent.getStringExtra(key);
						rootUrl = rootUrl.replace("$", "&");
					}
					else
					{
						uriBuilder.appendQueryParameter(key, intent.getStringExtra(key));
					}
				}
			}
			
		}

		if(TextUtils.isEmpty(rootUrl))
		{
			MobiUtil.showDialog(FGTSurveyActivity.this, "잘못된 주소입니다.").setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override public void onDismiss(DialogInterface dialog) { FGTSurveyActivity.this.finish(); }
			});
		}
		else
		{
			String query = uriBuilder.build().getEncodedQuery();
			Log.d(TAG, "query : " + query);
			if(TextUtils.isEmpty(query))
			{
				webview.loadUrl(rootUrl);
			}
			else
			{
				// 파라미터는 URL에 붙이지 않고 POST 본문으로 보낸다.
				try {
					webview.postUrl(rootUrl, EncodingUtils.getBytes(query, "UTF-8"));
				} catch (Exception e) {
					webview.postUrl(rootUrl, EncodingUtils.getBytes(query, "UTF-8"));
				}
			}
		}		
	}

	@Override
	public void onBackPressed()
	{
		// Back handling is passed to MobiWebChromeClient together with the web view.
		MobiWebChromeClient.onBackPressed(this, webview);
	}
	
	@Override
    public void finish()
    {
        super.finish();
    }
	
	
	class SurveyWebviewClient extends MobiWebviewClient
	{

		public SurveyWebviewClient(Activity context, WebView webView, View loadingView) {
			super(context, webView, loadingView);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			
			// The check is a substring test on the address, so any page whose URL contains either
			// word ends the survey.
			if(url.contains("formResponse") || url.contains("alreadyresponded"))
			{
				Activity activity = getActivity();
				
				// 기존의 파라미터를 결과로 돌려준다.
				if(activity.getIntent() != null)     getActivity().setResult(RESULT_OK, activity.getIntent());
				else                                 getActivity().setResult(RESULT_OK);
				
				// The result is set before finishing so that the caller receives it when this
				// activity closes.
				FGTSurveyActivity.this.finish();
			}
		}
	}
}
