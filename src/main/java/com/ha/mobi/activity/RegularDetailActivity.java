/*
 * Shows one regular-coupon entry looked up by idx. onCreate wires the data-independent views in
 * initPre, then load reads a RegularData from RegularCouponDB on a background task. initPost then
 * fills the image pager, page dots, icon, video thumbnail, info web page and coupon rows. A coupon
 * button either opens a link through MobiUtil or, for a coupon: scheme, claims the coupon in the
 * background and reloads the entry. The loaded mData is read by the click handlers and returned to
 * the caller in finish, and the embedded WebView follows the activity lifecycle.
 */
package com.ha.mobi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ha.activity.ImageActivity;
import com.ha.adapter.ImagePagerAdapter;
import com.ha.mobi.R;
import com.ha.mobi.data.RegularData;
import com.ha.mobi.db.RegularCouponDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.template.HaActivity;
import com.ha.util.ResponseHelper;
import com.ha.util.ViewUtil;
import com.ha.view.ScalableLayout;
import com.ha.webkit.HaWebView;
import com.ha.webkit.HaWebViewClient;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class RegularDetailActivity extends HaActivity implements View.OnClickListener {

	/**
	 * Opens the entry without an overriding info URL.
	 */
	public static void start(Activity context, String idx) {
		start(context, idx, null);
	}

	/**
	 * Starts for a result with request code 0. The url extra is added only when non-empty, and
	 * when present it is loaded in place of the entry's own infoUrl.
	 */
	public static void start(Activity context, String idx, String url) {
		Intent intent = new Intent(context, RegularDetailActivity.class);
		intent.putExtra("idx", idx);
		if (!TextUtils.isEmpty(url)) {
			intent.putExtra("url", url);
		}
		context.startActivityForResult(intent, 0);
	}

	/**
	 * Stays null until the background load finishes. It is read by initPost, the click handlers
	 * and finish.
	 */
	RegularData mData;
	private String mInfoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regular_coupon_detail);
		String key = getIntent().getStringExtra("idx");
		mInfoUrl = getIntent().getStringExtra("url");
		// An empty idx shows an error dialog that finishes the activity on dismissal, while setup
		// and loading still run in the meantime.
		if (TextUtils.isEmpty(key)) {
			MobiUtil.showDialog(this, "쿠폰 정보를 불러올 수 없습니다.")
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
		}
		// Views are looked up before loading because initPost writes into them when the task
		// completes.
		initPre();
		load(key);
	}

	/**
	 * Reads the entry behind a progress dialog, then on the main thread either reports failure or
	 * fills the screen. getCoupon calls it again to refresh after a successful claim.
	 */
	private void load(String key) {
		MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(this,
				null, null, "데이터를 불러오는 중입니다.") {

			@Override
			protected String doInBackground(Object... params) {
				// The result is kept in the mData field rather than in the task's return value,
				// which is always null.
				mData = new RegularCouponDB(getApplicationContext()).load(key);
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A missing entry, or one with an empty idx, counts as a failure, and dismissing
				// the dialog closes the screen.
				if (mData == null || TextUtils.isEmpty(mData.idx)) {
					MobiUtil.showDialog(RegularDetailActivity.this, "쿠폰 정보를 불러올 수 없습니다.").setOnDismissListener(new DialogInterface.OnDismissListener() {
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

	private ImagePagerAdapter adapter;
	private TextView nameText;
	private TextView companyText;
	private TextView genreText;
	private TextView periodText;
	private View downButton;
	private Button hungryapp;
	private View youtubeProgress;
	ImageView youtube;
	View playIcon;
	private View webViewProgress;
	private WebView infoWebView;
	private ViewPager pager;

	private void initPre() {
		pager = (ViewPager) findViewById(R.id.pager);
		// Keeps up to 3 pages on each side of the current page alive.
		pager.setOffscreenPageLimit(3);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Lights the dot that matches the newly selected image.
				setPagerIndicator(arg0);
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
		// The WebView goes in at child index 0 of the progress view's RelativeLayout, so the
		// progress view draws above it.
		infoWebView = new HaWebView(this);
		infoWebView.setVerticalScrollBarEnabled(false);
		((RelativeLayout) webViewProgress.getParent()).addView(infoWebView, 0,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
		infoWebView.requestFocus();
		// Below API 21 the scroll container draws in software. For API 11 to 20 the window's
		// hardware-acceleration flag is also cleared further down.
		if (Build.VERSION.SDK_INT < 21) {
			findViewById(R.id.scroll).setLayerType(
					View.LAYER_TYPE_SOFTWARE, null);
		}

		MobiUtil.initWebView(this, infoWebView, webViewProgress, null, null);
		
		HaWebViewClient webViewClient = new HaWebViewClient(this,
				webViewProgress);

        webViewClient.setOnErrorListener(new HaWebViewClient.OnErrorListener()
        {
            @Override
            public void onError(WebView view)
            {
                // On a page error the WebView's whole container is hidden and a short retry toast
                // is shown.
                if(infoWebView != null && infoWebView.getParent() != null)
                {
                    ((View)infoWebView.getParent()).setVisibility(View.GONE);
                    Toast.makeText(RegularDetailActivity.this, "페이지를 불러오지 못했습니다.\n잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                }
            }
        });

		infoWebView.setWebViewClient(webViewClient);
		if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 21) {
			getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// Shows an empty page until initPost loads the real URL.
		infoWebView.loadUrl("about:blank");
	}

	/**
	 * Needs mData to be set. It can run again after a coupon claim, so it first resets the pager
	 * adapter, the dots and the coupon rows.
	 */
	public void initPost() {
		pager.setAdapter(null);
		adapter = new ImagePagerAdapter(this, mData.images);
		adapter.setOnItemClickListener((parent, view, position, id) -> {
			// Tapping an image opens the full-screen viewer at that position, and its result
			// returns through onActivityResult.
			ImageActivity.start(this, mData.images, position);
		});
		pager.setAdapter(adapter);
		nameText.setText(ViewUtil.fromHtml(mData.name));
		companyText.setText(ViewUtil.fromHtml(mData.company));
		genreText.setText(ViewUtil.fromHtml(mData.genre));
		periodText.setText(ViewUtil.fromHtml(mData.period));
		// These buttons become visible only once data exists.
		hungryapp.setVisibility(View.VISIBLE);
		((View) downButton.getParent()).setVisibility(View.VISIBLE);
		if (mData.images != null && mData.images.size() != 0) {
			if (indicators != null) {
				indicators.clear();
				indicators = null;
			}
			indicators = new ArrayList<ImageView>();
			ScalableLayout layout = (ScalableLayout) findViewById(R.id.pagerLayout);
			// keep the first two children, drop previously added indicators
			for (int i = 0; i < layout.getChildCount(); i++) {
				if (i >= 2) {
					layout.removeView(layout.getChildAt(i));
					// Stepping i back makes up for the removal, which shifts the next child into
					// slot i, so no view is skipped.
					i--;
				}
			}
			// Centres the dot row on x = 360, with each dot taking indicatorSize plus
			// indicatorMargin units. For 3 images this gives 360 - 3*34/2 = 309, so the dots sit
			// at 309, 343 and 377.
			int startPos = 360 - mData.images.size() * (indicatorSize + indicatorMargin) / 2;
			for (int i = 0; i < mData.images.size(); i++) {
				ImageView iv = new ImageView(this);
				iv.setBackgroundResource(R.drawable.img_off);
				layout.addView(iv, startPos, 421, 17, 17);
				startPos = startPos + indicatorSize + indicatorMargin;
				indicators.add(iv);
			}
			// After a new adapter the first page is current, so its dot is lit.
			setPagerIndicator(0);
		}

		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		if (MobiUtil.canPostExecute(this)) {
			Glide.with(this).load(mData.icon).into(icon);
		}

		((View) youtube.getParent()).setVisibility(View.VISIBLE);
		// The spinner shows until a thumbnail loads, and the play icon appears only on success.
		youtubeProgress.setVisibility(View.VISIBLE);
		playIcon.setVisibility(View.GONE);
		// Without both a video link and a thumbnail, the whole video block is hidden.
		if (TextUtils.isEmpty(mData.youtube)
				|| TextUtils.isEmpty(mData.youtubeThumbnail)) {
			((View) youtube.getParent()).setVisibility(View.GONE);
		} else {
			Glide.with(this)
					.load(mData.youtubeThumbnail)
					.apply(new RequestOptions().fitCenter())
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e,
													Object model, Target<Drawable> target,
													boolean isFirstResource) {
							// retry with the fallback thumbnail
							new Handler().post(() -> {
								// Posting delays this fallback request until the failed request's
								// callback has returned. If youtubeThumbnailTemp also fails, the
								// video block is hidden.
								Glide.with(RegularDetailActivity.this)
										.load(mData.youtubeThumbnailTemp)
										.listener(new RequestListener<Drawable>() {
											@Override
											public boolean onLoadFailed(
													@Nullable GlideException e,
													Object model,
													Target<Drawable> target,
													boolean isFirstResource) {
												((View) youtube.getParent())
														.setVisibility(View.GONE);
												return false;
											}

											@Override
											public boolean onResourceReady(
													Drawable resource,
													Object model,
													Target<Drawable> target,
													DataSource dataSource,
													boolean isFirstResource) {
												youtubeProgress
														.setVisibility(View.GONE);
												playIcon.setVisibility(View.VISIBLE);
												return false;
											}
										}).apply(new RequestOptions().fitCenter())
										.into(youtube);
							});
							// Each listener returns false, so Glide still updates the target as
							// usual.
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource,
								Object model, Target<Drawable> target,
								DataSource dataSource, boolean isFirstResource) {
							youtubeProgress.setVisibility(View.GONE);
							playIcon.setVisibility(View.VISIBLE);
							return false;
						}
					}).into(youtube);
		}

		// A url passed to start wins over the entry's infoUrl, and with neither the web view is
		// hidden.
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
	 * Holds one dot per image, in image order, and stays null until initPost builds them.
	 */
	private ArrayList<ImageView> indicators;
	private final static int indicatorSize = 22;
	/**
	 * Dot spacing in layout units, used only to position the dots.
	 */
	private final static int indicatorMargin = 12;

	/**
	 * Turns every dot off, then lights the dot at index if it exists, so an index out of range
	 * leaves all dots off.
	 */
	private void setPagerIndicator(int index) {
		if (indicators == null) {
			return;
		}
		for (int i = 0; i < indicators.size(); i++) {
			indicators.get(i).setBackgroundResource(R.drawable.img_off);
		}
		if (indicators.size() > index) {
			indicators.get(index).setBackgroundResource(R.drawable.img_on);
		}
	}

	private void initCoupon() {
		// With no coupons, any existing coupon rows are left untouched.
		if (mData.coupons == null || mData.coupons.size() == 0) {
			return;
		}
		LinearLayout couponLayout = (LinearLayout) findViewById(R.id.coupons);
		// Clearing first stops a reload from duplicating rows.
		couponLayout.removeAllViews();

		for (int i = 0; i < mData.coupons.size(); i++) {
			final RegularData.RegularCoupon couponData = mData.coupons.get(i);
			final View couponView = getLayoutInflater().inflate(
					R.layout.item_regular_coupon_detail, null);
			// The background loads asynchronously and is applied to this row only if a drawable
			// arrives.
			ViewUtil.loadDrawable(this, couponData.viewBg,
					new ViewUtil.OnLoadedDrawableListener() {
						@Override
						public void onLoadedDrawable(Drawable drawable) {
							if (drawable == null) {
								return;
							}
							ViewUtil.setBackgroundDrawable(
									couponView.findViewById(R.id.background),
									drawable);
						}
					});
			TextView benefit = (TextView) couponView
					.findViewById(R.id.benefit);
			if (!TextUtils.isEmpty(couponData.viewBenefit)) {
				benefit.setText(ViewUtil.fromHtml(couponData.viewBenefit));
			}
			final View progress = couponView.findViewById(R.id.progress);
			progress.setVisibility(View.GONE);
			final TextView coupon = (TextView) couponView
					.findViewById(R.id.coupon);
			coupon.setText(ViewUtil.fromHtml(couponData.coupon));
			coupon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(couponData.couponAction)) {
						return;
					}
					Uri uri = Uri.parse(couponData.couponAction);
					if (uri != null) {
						String scheme = uri.getScheme();
						// A coupon: scheme claims the coupon in place. Any other action, including
						// one with no scheme, is opened through MobiUtil.
						if (TextUtils.isEmpty(scheme)
								|| !scheme.equals("coupon")) {
							MobiUtil.open(RegularDetailActivity.this,
									couponData.couponAction);
						} else {
							getCoupon(couponData, coupon, progress);
						}
					}
				}
			});
			ImageButton gift = (ImageButton) couponView.findViewById(R.id.gift);
			gift.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(couponData.gift)) {
						return;
					}
					MobiUtil.open(RegularDetailActivity.this, couponData.gift);
				}
			});
			ViewUtil.setClickEffect(gift);
			// The gift and copy buttons are hidden when their links are empty, and this also
			// decides the coupon size below.
			gift.setVisibility(TextUtils.isEmpty(couponData.gift) ? View.GONE
					: View.VISIBLE);
			ImageButton copy = (ImageButton) couponView.findViewById(R.id.copy);
			copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(couponData.copy)) {
						return;
					}
					MobiUtil.open(RegularDetailActivity.this, couponData.copy);
				}
			});
			ViewUtil.setClickEffect(copy);
			copy.setVisibility(TextUtils.isEmpty(couponData.copy) ? View.GONE
					: View.VISIBLE);

			ScalableLayout sl_parent = (ScalableLayout) coupon.getParent();

			ScalableLayout.LayoutParams params = sl_parent.getChildLayoutParams(coupon);
			ScalableLayout.LayoutParams params1 = sl_parent.getChildLayoutParams(progress);

			// width grows when the gift and/or copy buttons are hidden
			float left = 345;
			// Neither gift nor copy gives 549, and only the gift missing gives 446. Any case with
			// a gift, including copy missing, keeps 345. The progress view gets the same value as
			// the coupon text.
			if (TextUtils.isEmpty(couponData.gift)
					&& TextUtils.isEmpty(couponData.copy)) {
				left = 549;
			} else if (TextUtils.isEmpty(couponData.gift)) {
				left = 446;
			}
			sl_parent.moveChildView(coupon, params.getScale_Left(),
					params.getScale_Top(), left, params.getScale_Height());
			sl_parent.moveChildView(progress, params1.getScale_Left(),
					params1.getScale_Top(), left, params1.getScale_Height());

			couponLayout.addView(couponView);
		}
	}

	/**
	 * Swaps the coupon text for the spinner while RegularCouponDB claims the coupon by regIdx and
	 * type. It then restores the text whatever the outcome and hands the Bundle to ResponseHelper.
	 */
	private void getCoupon(final RegularData.RegularCoupon couponData,
			final TextView couponText, final View progressView) {
		couponText.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {
			@Override
			protected Bundle doInBackground(Object... params) {
				return new RegularCouponDB(RegularDetailActivity.this)
						.getCoupon(couponData.regIdx, couponData.type);
			}

			@Override
			protected void onPostExecute(Bundle result) {
				super.onPostExecute(result);
				couponText.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
				ResponseHelper
						.with(RegularDetailActivity.this)
						.completed(new ResponseHelper.OnSuccessedListener() {
							@Override
							public void onSuccessed(Context context,
									int resultcode, Bundle data) {
								// On success the whole entry is reloaded by regIdx to show the
								// updated coupon state; the text is restored above before this runs.
								load(couponData.regIdx);
							}
						}).execute(result);
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Each button opens the matching mData link, and the play icon and the thumbnail share one
		// target.
		switch (v.getId()) {
		case R.id.download:
			MobiUtil.open(this, mData.link);
			break;
		case R.id.hungryapp:
			MobiUtil.open(this, mData.hungryapp);
			break;
		case R.id.playIcon:
		case R.id.youtube:
			MobiUtil.open(this, mData.youtube);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Images are released inside a try so that a failure here cannot skip the WebView teardown
		// below.
		try {
			((ImageView) findViewById(R.id.icon)).setImageBitmap(null);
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
		// The WebView is detached from its parent before destroy, and freeMemory is called only
		// below API 19.
		if (infoWebView.getParent() != null
				&& infoWebView.getParent() instanceof ViewGroup) {
			((ViewGroup) infoWebView.getParent()).removeView(infoWebView);
		}
		infoWebView.removeAllViews();
		infoWebView.clearCache(false);
		if (Build.VERSION.SDK_INT < 19) {
			//noinspection deprecation
			infoWebView.freeMemory();
		}
		infoWebView.destroyDrawingCache();
		infoWebView.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 11) {
			infoWebView.onResume();
		}
		// pauseTimers and resumeTimers act on every WebView in the process, so they are paired
		// with this activity's pause and resume.
		infoWebView.resumeTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= 11) {
			infoWebView.onPause();
		}
		infoWebView.pauseTimers();
	}

	@Override
	public void finish() {
		// Every finish, error exits included, returns mData under "data" with result code 0. mData
		// is null if the load never succeeded.
		Intent intent = new Intent();
		intent.putExtra("data", mData);
		setResult(0, intent);
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands viewer results, together with the pager, to ImageActivity's static handler.
		ImageActivity.onActivityResult(requestCode, resultCode, data, pager);
	}

}
