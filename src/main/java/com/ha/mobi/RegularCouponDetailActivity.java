/*
 * Shows the detail screen for one regular coupon record, looked up by the "idx" extra. onCreate
 * wires the views in initPre and then calls load, which reads the record from RegularCouponDB on a
 * background task and stores it in mData. If that succeeds, initPost fills the views: image pager
 * with indicator dots, icon, video thumbnail, info WebView and, through initCoupon, one row per
 * coupon. Claiming a coupon through getCoupon reloads the record on success, so initPost and
 * initCoupon can run again on the same views and must clear what they built before. finish always
 * returns mData to the caller.
 */
package com.ha.mobi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ha.mobi.adapter.GameInfoPagerAdapter;
import com.ha.mobi.board.util.ProgressDialogTask;
import com.ha.mobi.customview.ScalableLayout;
import com.ha.mobi.data.RegularCouponData;
import com.ha.mobi.db.RegularCouponDB;
import com.ha.mobi.util.DBBundleExecutor;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.MobiUtil.OnImageClickListener;
import com.ha.mobi.util.MobiWebviewClient;
import com.ha.mobi.util.MobiWebviewClient.OnErrorListener;
import com.ha.mobi.util.ViewUtil;
import com.ha.mobi.util.ViewUtil.OnLoadedDrawableListener;

import java.util.ArrayList;

import org.json.JSONArray;

public class RegularCouponDetailActivity extends Activity implements
		OnClickListener {
	private ViewPager pager;
	private TextView nameText, companyText, genreText, periodText;
	private View downButton;
	private Button hungryapp;
	private ImageView youtube;
	private View youtubeProgress, playIcon;
	private View webViewProgress;
	private WebView infoWebView;
	/**
	 * Info page URL passed in the "url" extra; when it is set it overrides the record's own
	 * infoUrl.
	 */
	private String mInfoUrl;

	private GameInfoPagerAdapter adapter;
	/**
	 * One dot per pager image, in the same order as mData.images; null until initPost builds them.
	 */
	private ArrayList<ImageView> indicators;

	private static final int indicatorSize = 22;
	private static final int indicatorMargin = 12;

	/**
	 * Written by the background task in load and read on the UI thread once that task has
	 * finished.
	 */
	private RegularCouponData mData;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regular_coupon_detail);

		final String idx = getIntent().getStringExtra("idx");
		mInfoUrl = getIntent().getStringExtra("url");
		// The dialog only finishes the activity once it is dismissed, so initPre and load below
		// still run with the empty idx.
		if (TextUtils.isEmpty(idx)) {
			MobiUtil.showDialog(this, "쿠폰 정보를 불러올 수 없습니다.")
					.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
		}

		initPre();
		load(idx);
	}

	private void load(final String idx) {
		MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(this,
				null, null, "데이터를 불러오는 중입니다.") {

			@Override
			protected String doInBackground(Void... params) {
				// Runs off the UI thread; only the field is set here, and views are touched in
				// onPostExecute.
				mData = new RegularCouponDB(getApplicationContext()).load(idx);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null record or one with an empty idx is handled as not found: an error dialog
				// that closes the screen when dismissed.
				if (mData == null || TextUtils.isEmpty(mData.idx)) {
					MobiUtil.showDialog(RegularCouponDetailActivity.this, "쿠폰 정보를 불러올 수 없습니다.")
							.setOnDismissListener(new OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									finish();
								}
							});
				} else {
					initPost();
				}
			}

		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initPre() {
		pager = (ViewPager) findViewById(R.id.pager);
		// Keeps up to three pages on each side of the current one alive.
		pager.setOffscreenPageLimit(3);
		pager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int n) {
				// Can fire before initPost has made any dots; setPagerIndicator skips the work
				// while indicators is null.
				setPagerIndicator(n);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

		});

		nameText = (TextView) findViewById(R.id.name);
		companyText = (TextView) findViewById(R.id.company);
		genreText = (TextView) findViewById(R.id.genre);
		periodText = (TextView) findViewById(R.id.period);

		downButton = findViewById(R.id.download);
		downButton.setOnClickListener(this);
		ViewUtil.setClickEffect(downButton);

		hungryapp = (Button) findViewById(R.id.hungryapp);
		hungryapp.setOnClickListener(this);
		ViewUtil.setClickEffect(hungryapp);

		youtube = (ImageView) findViewById(R.id.youtube);
		youtube.setOnClickListener(this);
		youtubeProgress = findViewById(R.id.youtubeProgress);

		playIcon = findViewById(R.id.playIcon);
		playIcon.setOnClickListener(this);

		webViewProgress = findViewById(R.id.webViewProgress);
		// Subclass whose getContentHeight reports computeVerticalScrollRange, in view pixels,
		// instead of the default value.
		infoWebView = new WebView(this) {
			@SuppressLint("NewApi")
			@Override
			public int getContentHeight() {
				return computeVerticalScrollRange();
			}
		};
		infoWebView.setVerticalScrollBarEnabled(false);
		((RelativeLayout) webViewProgress.getParent()).addView(infoWebView, 0,
				new RelativeLayout.LayoutParams(-1, -2));
		infoWebView.requestFocus();

		if (Build.VERSION.SDK_INT < 21) {
			findViewById(R.id.scroll).setLayerType(View.LAYER_TYPE_SOFTWARE,
					null);
		}

		MobiWebviewClient webViewClient = new MobiWebviewClient(this, null,
				webViewProgress);
		webViewClient.setOnErrorListener(new OnErrorListener() {
			@Override
			public void onError(WebView webview) {
				// On a load error the whole container around the WebView is hidden, not just the
				// WebView, and a toast is shown.
				if (infoWebView != null && infoWebView.getParent() != null) {
					((View) infoWebView.getParent()).setVisibility(View.GONE);
					Toast.makeText(
							RegularCouponDetailActivity.this,
							"페이지를 불러오지 못했습니다.\n잠시 후에 다시 시도해주세요.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		MobiUtil.initWebView(this, infoWebView, webViewProgress, webViewClient);
		if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 21) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// Starts from a blank page; the real URL is loaded only in initPost, once the record is
		// known.
		infoWebView.loadUrl("about:blank");
	}

	public void initPost() {
		// Detaches any earlier adapter, since initPost runs again after a coupon is claimed.
		pager.setAdapter(null);
		adapter = new GameInfoPagerAdapter(this, mData.images);
		adapter.setProgressVisible(false);
		adapter.setScaleType(ScaleType.FIT_CENTER);
		adapter.setImageClickListener(new OnImageClickListener() {
			public void onImageClick(int position) {
				if (mData.images != null) {
					Intent intent = new Intent(RegularCouponDetailActivity.this, ImageActivity.class);
					JSONArray arr = new JSONArray();
					// Stops at the first empty name, so images after an empty entry are left out
					// of the viewer.
					for (String img : mData.images) {
						if (TextUtils.isEmpty(img)) {
							break;
						}
						arr.put("http://appdata.coupon-host.example/event/mobi/" + img);
					}
					intent.putExtra("images", arr.toString());
					// Opens the full-screen viewer at the page that was tapped.
					intent.putExtra("page", position);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
		pager.setAdapter(adapter);

		nameText.setText(ViewUtil.fromHtml(mData.name));
		companyText.setText(ViewUtil.fromHtml(mData.company));
		genreText.setText(ViewUtil.fromHtml(mData.genre));
		periodText.setText(ViewUtil.fromHtml(mData.period));

		hungryapp.setVisibility(View.VISIBLE);
		((View) downButton.getParent()).setVisibility(View.VISIBLE);

		if (mData.images != null && mData.images.size() != 0) {
			if (indicators != null) {
				indicators.clear();
				indicators = null;
			}
			indicators = new ArrayList<>();

			int onoff = 34;
			ScalableLayout pagerLayout = (ScalableLayout)this.findViewById(R.id.pagerLayout);
			// drop indicators added earlier, keeping the first two children
			for (int i = 0; i < pagerLayout.getChildCount(); i++) {
				if (i >= 2) {
					pagerLayout.removeView(pagerLayout.getChildAt(i));
					i--;
				}
			}

			// Centres the row of dots on x = 360 with a 34-unit step: three images give 360 -
			// 3*34/2 = 309, so the dots sit at 309, 343 and 377, each 17 by 17 at y = 421.
			int startX = 360 - mData.images.size() * onoff / 2;
			for (int n = 0; n < mData.images.size(); n++) {
				ImageView onoffimg = new ImageView(this);
				onoffimg.setBackgroundResource(R.drawable.img_off);

				pagerLayout.addView(onoffimg,
						startX, 421, 17, 17);
				startX += onoff;

				indicators.add(onoffimg);
			}

			// Marks the first dot on, to match the pager's first page.
			setPagerIndicator(0);
		}

		ImageView imgView = (ImageView) findViewById(R.id.icon);
		imgView.setScaleType(ScaleType.FIT_XY);
		if (MobiUtil.canPostExecute(this)) {
			Glide.with(this).load(mData.icon).into(imgView);
		}

		((View) youtube.getParent()).setVisibility(View.VISIBLE);
		// The spinner stays up and the play icon stays hidden until a thumbnail is ready.
		youtubeProgress.setVisibility(View.VISIBLE);
		playIcon.setVisibility(View.GONE);
		// The video block is only kept when both the video URL and its thumbnail are set.
		if (TextUtils.isEmpty(mData.youtube) || TextUtils.isEmpty(mData.youtubeThumbnail)) {
			((View) youtube.getParent()).setVisibility(View.GONE);
		} else {
			Glide.with(this).load(mData.youtubeThumbnail).fitCenter()
					.listener(new RequestListener<String, GlideDrawable>() {

						@Override
						public boolean onException(Exception arg0, String arg1,
								Target<GlideDrawable> arg2, boolean arg3) {
							// When the main thumbnail fails, youtubeThumbnailTemp is tried; if
							// that fails as well, the video block is hidden.
							Glide.with(RegularCouponDetailActivity.this).load(mData.youtubeThumbnailTemp)
									.listener(new RequestListener<String, GlideDrawable>() {

										@Override
										public boolean onException(Exception arg0, String arg1,
												Target<GlideDrawable> arg2,
												boolean arg3) {
											((View) youtube.getParent()).setVisibility(View.GONE);
											return false;
										}

										@Override
										public boolean onResourceReady(GlideDrawable arg0, String arg1,
												Target<GlideDrawable> arg2,
												boolean arg3, boolean arg4) {
											youtubeProgress.setVisibility(View.GONE);
											playIcon.setVisibility(View.VISIBLE);
											return false;
										}
									})
									.fitCenter().into(youtube);
							// Returning true marks the failure as handled, so Glide does not put
							// its own error state on the view while the fallback load runs.
							return true;
						}

						@Override
						public boolean onResourceReady(GlideDrawable arg0, String arg1,
								Target<GlideDrawable> arg2, boolean arg3,
								boolean arg4) {
							youtubeProgress.setVisibility(View.GONE);
							playIcon.setVisibility(View.VISIBLE);
							// Returning false lets Glide set the loaded drawable on the view as
							// usual.
							return false;
						}
					})
					.into(youtube);
		}

		// The WebView is hidden only when neither URL is set; the intent's URL wins over the
		// record's.
		if (TextUtils.isEmpty(mData.infoUrl) && TextUtils.isEmpty(mInfoUrl)) {
			infoWebView.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(mInfoUrl)) {
				infoWebView.loadUrl(mInfoUrl);
			} else {
				infoWebView.loadUrl(mData.infoUrl);
			}
		}

		initCoupon();
	}

	/**
	 * Sets every dot off and then turns on the one at n, if n is in range; with no dots it does
	 * nothing.
	 */
	private void setPagerIndicator(int n) {
		if (indicators != null) {
			for (int i = 0; i < indicators.size(); i++) {
				indicators.get(i).setBackgroundResource(R.drawable.img_off);
			}
			if (indicators.size() > n) {
				indicators.get(n).setBackgroundResource(R.drawable.img_on);
			}
		}
	}

	/**
	 * Builds one inflated row per coupon in the coupons container, replacing any rows from an
	 * earlier call; with no coupons the container is left as it was.
	 */
	private void initCoupon() {
		if (mData.coupons == null || mData.coupons.size() == 0) {
			return;
		}
		final LinearLayout coupons = (LinearLayout)findViewById(R.id.coupons);
		coupons.removeAllViews();
		for (int i = 0; i < mData.coupons.size(); i++) {
			final RegularCouponData.RegularCoupon couponData = mData.coupons.get(i);
			final View couponView = getLayoutInflater().inflate(R.layout.item_regular_coupon_detail, null);
			// The background drawable loads asynchronously; a null result leaves the layout's own
			// background.
			ViewUtil.loadDrawable(this, couponData.viewBg, new OnLoadedDrawableListener() {
				@Override
				public void onLoadedDrawable(Drawable d) {
					if (d != null) {
						ViewUtil.setBackgroundDrawable(couponView.findViewById(R.id.background),
								d);
					}
				}
			});

			final TextView benefit = (TextView)couponView.findViewById(R.id.benefit);
			if (!TextUtils.isEmpty(couponData.viewBenefit)) {
				benefit.setText(ViewUtil.fromHtml(couponData.viewBenefit));
			}

			final TextView coupon = (TextView)couponView.findViewById(R.id.coupon);
			final View progress = couponView.findViewById(R.id.progress);
			progress.setVisibility(View.GONE);
			coupon.setText(ViewUtil.fromHtml(couponData.coupon));
			coupon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(couponData.couponAction)) {
						Uri uri = Uri.parse(couponData.couponAction);
						// Only actions with the "coupon" scheme are claimed through the database;
						// any other value, or one with no scheme, is opened as a URL.
						if (uri == null || TextUtils.isEmpty(uri.getScheme()) || !uri.getScheme().equals("coupon")) {
							MobiUtil.openUrl(RegularCouponDetailActivity.this, couponData.couponAction);
						} else {
							getCoupon(couponData, coupon, progress);
						}
					}
				}
			});

			ImageButton gift = (ImageButton)couponView.findViewById(R.id.gift);
			gift.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(couponData.gift)) {
						MobiUtil.openUrl(RegularCouponDetailActivity.this, couponData.gift);
					}
				}
			});
			ViewUtil.setClickEffect(gift);
			// Buttons with no URL are removed from layout, which frees width for the coupon text
			// below.
			gift.setVisibility(!TextUtils.isEmpty(couponData.gift) ? View.VISIBLE : View.GONE);

			ImageButton copy = (ImageButton)couponView.findViewById(R.id.copy);
			copy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(couponData.copy)) {
						MobiUtil.openUrl(RegularCouponDetailActivity.this, couponData.copy);
					}
				}
			});
			ViewUtil.setClickEffect(copy);
			copy.setVisibility(!TextUtils.isEmpty(couponData.copy) ? View.VISIBLE : View.GONE);

			ScalableLayout couponParent = (ScalableLayout)coupon.getParent();
			ScalableLayout.LayoutParams couponLp = couponParent.getChildLayoutParams(coupon);
			ScalableLayout.LayoutParams progressLp = couponParent.getChildLayoutParams(progress);
			float width = 0;
			// Text and progress widths depend on which buttons show: neither gives 549, copy
			// without gift gives 446, and any row with a gift gives 345, in the parent layout's
			// scale units.
			if (TextUtils.isEmpty(couponData.gift) && TextUtils.isEmpty(couponData.copy)) {
				width = 549;
			} else {
				if (TextUtils.isEmpty(couponData.gift)) {
					width = 446;
				} else {
					width = 345;
				}
			}
			couponParent.moveChildView(coupon, couponLp.getScale_Left(), couponLp.getScale_Top(), width, couponLp.getScale_Height());
			couponParent.moveChildView(progress, progressLp.getScale_Left(), progressLp.getScale_Top(), width, progressLp.getScale_Height());

			coupons.addView(couponView);
		}
	}

	/**
	 * Swaps the coupon text for a spinner while RegularCouponDB.getCoupon runs in the background
	 * with the coupon's regIdx and type, then restores the text.
	 */
	private void getCoupon(final RegularCouponData.RegularCoupon couponData, final TextView couponText, final View progress) {
		couponText.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Bundle>() {
			@Override
			protected Bundle doInBackground(Void... params) {
				return new RegularCouponDB(RegularCouponDetailActivity.this).getCoupon(couponData.regIdx, couponData.type);
			}
			@Override
			protected void onPostExecute(Bundle result) {
				super.onPostExecute(result);
				couponText.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				// DBBundleExecutor handles the returned Bundle; only on success is the record
				// reloaded by regIdx, which runs initPost again with fresh data.
				DBBundleExecutor.with(RegularCouponDetailActivity.this).execute(result, new DBBundleExecutor.OnSuccessedListener() {
					@Override
					public void onSuccessed(Context context, Bundle data) {
						load(couponData.regIdx);
					}
				});
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Each button opens a URL taken from the loaded record; the thumbnail and the play icon
		// both open the same video URL.
		switch (view.getId()) {
		case R.id.download:
			MobiUtil.openUrl(this, mData.link);
			break;
		case R.id.hungryapp:
			MobiUtil.openUrl(this, mData.hungryapp);
			break;
		case R.id.youtube:
		case R.id.playIcon:
			MobiUtil.openUrl(this, mData.youtube);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Image release is wrapped so that an exception here cannot stop super.onDestroy and the
		// WebView teardown below.
		try {
			ImageView imgView = (ImageView) findViewById(R.id.icon);
			imgView.setImageBitmap(null);

			if (indicators != null) {
				for (int i = 0; i < indicators.size(); i++) {
					indicators.get(i).setImageBitmap(null);
				}
				indicators.removeAll(indicators);
				indicators.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		// The WebView is detached from its parent before destroy is called on it.
		if (infoWebView.getParent() != null
				&& infoWebView.getParent() instanceof ViewGroup) {
			((ViewGroup) infoWebView.getParent()).removeView(infoWebView);
		}
		infoWebView.removeAllViews();
		infoWebView.clearCache(false);
		// freeMemory is only called below API 19.
		if (Build.VERSION.SDK_INT < 19) {
			infoWebView.freeMemory();
		}
		infoWebView.destroyDrawingCache();
		infoWebView.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// WebView.onResume exists from API 11; resumeTimers applies to all WebViews in the
		// process, not just this one.
		if (Build.VERSION.SDK_INT >= 11) {
			infoWebView.onResume();
		}
		infoWebView.resumeTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume: the page is paused and the shared WebView timers are stopped.
		if (Build.VERSION.SDK_INT >= 11) {
			infoWebView.onPause();
		}
		infoWebView.pauseTimers();
	}

	@Override
	public void finish() {
		// Whatever the outcome, the caller gets RESULT_CANCELED with the current record, which is
		// null if loading never finished.
		Intent intent = new Intent();
		intent.putExtra("data", mData);

		setResult(Activity.RESULT_CANCELED, intent);
		super.finish();
	}

	public static void start(Activity activity, String idx) {
		start(activity, idx, null);
	}

	/**
	 * The "url" extra is added only when infoUrl is non-empty; the result comes back to the caller
	 * with request code 0.
	 */
	public static void start(Activity activity, String idx, String infoUrl) {
		Intent intent = new Intent(activity, RegularCouponDetailActivity.class);
		intent.putExtra("idx", idx);
		if (!TextUtils.isEmpty(infoUrl)) {
			intent.putExtra("url", infoUrl);
		}
		activity.startActivityForResult(intent, 0);
	}
}
