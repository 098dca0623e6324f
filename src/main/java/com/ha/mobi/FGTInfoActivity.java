/*
 * Shows a web page in a popup window over a transparent background with a dim layer, opening and
 * closing with popup animations. The page address comes from an intent extra, and every other
 * extra becomes a query parameter. onCreate appends those parameters to the URL and loads it with
 * GET, while onNewIntent sends them as a POST body. Tapping the dim layer or finishing hides the
 * dim and plays the close transition.
 */
package com.ha.mobi;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.ha.mobi.util.BaseWebViewActivity;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.MobiWebChromeClient;

import org.apache.http.util.EncodingUtils;

public class FGTInfoActivity extends BaseWebViewActivity {

	private static final String TAG = "WebViewActivity";
	/**
	 * Kept across onNewIntent, so a new intent without its own address reuses the last one.
	 */
	String rootUrl = "";

	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The open transition is set before super.onCreate so that it applies to this launch.
		overridePendingTransition(R.anim.popup_open_anim, R.anim.do_nothing);
		super.onCreate(savedInstanceState);
		// The platform requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.activity_webview_popup);

		// The dim layer fades in over 500 ms, starting 300 ms after creation; fillAfter keeps it
		// opaque afterwards, and tapping it closes the popup.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run() {
				AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
				alphaAnim.setDuration(500);
				alphaAnim.setFillAfter(true);
				
				findViewById(R.id.dim).startAnimation(alphaAnim);
				findViewById(R.id.dim).setVisibility(View.VISIBLE);
				findViewById(R.id.dim).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}, 300);

		webview = MobiUtil.initWebView(this, (WebView) findViewById(R.id.webView), findViewById(R.id.progress));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		Uri.Builder uriBuilder = new Uri.Builder();
		
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				// The "url" extra becomes the base address with every "$" turned into "&"; other
				// extras become parameters. For example, url "a?x=1$y=2" with id=7 loads
				// "a?x=1&y=2&id=7".
				for (String key : bundle.keySet())
				{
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
					// Here the address comes from the "webview" key, and a "url" extra is treated
					// like any other parameter.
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
			MobiUtil.showDialog(FGTInfoActivity.this, "잘못된 주소입니다.").setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override public void onDismiss(DialogInterface dialog) { FGTInfoActivity.this.finish(); }
			});
		}
		else
		{
			// The encoded query of a builder with only query parameters gives "a=b", without a
			// leading "?".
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
		// The dim is hidden before the zero-length fade starts, so it disappears at once rather
		// than fading.
		findViewById(R.id.dim).setVisibility(View.GONE);

		AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
		alphaAnim.setDuration(0);
		alphaAnim.setFillAfter(true);
		alphaAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.dim).setVisibility(View.GONE);
			}
		});
		findViewById(R.id.dim).startAnimation(alphaAnim);

        // The close transition is set right after super.finish so that it replaces the default
        // exit animation.
        super.finish();
        overridePendingTransition(R.anim.do_nothing, R.anim.popup_close_anim);
    }
	
	
}
