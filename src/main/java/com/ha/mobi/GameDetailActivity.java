/*
 * Shows the detail screen for one game, picked by the "idx" intent extra, and lets the user claim
 * coupons, pre-register or open related links. onCreate builds the views in init(), then a
 * progress-dialog task loads the GameData from GameDB in the background and hands it to
 * initPost(), which fills the views. Every later click, coupon result and registration result
 * reads and updates the shared mData. When finish() runs, mData is passed to
 * GameListActivity.changeState. A static bundle from PublicDB, fetched while it is null or empty,
 * supplies the message used when no coupon is available.
 */
package com.ha.mobi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.ha.mobi.data.DBResultData;
import com.ha.mobi.data.GameData;
import com.ha.mobi.data.MobiData;
import com.ha.mobi.db.GameDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.BundleUtil;
import com.ha.mobi.util.DBBundleExecutor;
import com.ha.mobi.util.LocalDBManager;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.MobiWebviewClient;
import com.ha.mobi.util.TextUtil;
import com.ha.mobi.util.ViewUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class GameDetailActivity extends Activity implements View.OnClickListener {
	public static final int URL = 1;

	private ViewPager pager;
	// Dot size in the layout's units; plus onoffdiff it gives the step from one indicator dot to
	// the next.
	private static int onoffsize = 22;

	private static int onoffdiff = 12; // 동그라미 이미지 이펙트 간격

	// One dot per pager image, in page order; null until initPost finds at least one image.
	private ArrayList<ImageView> numArr; // 동그라미 이펙트 list
	private GameData mData;
	// Static, so all instances of this screen share it. It is refetched only while it is null or
	// empty, so a filled bundle is reused by later instances.
	private static Bundle bundle = new Bundle();
	private ScalableLayout couponLayout;
	private ImageButton couponBackground, giftButton, copyButton;
	private TextView couponText, couponDateText;
	private TextView gameNameText, devText, genreText;
	private View progress;
	private TextView oneBenefitText;
	private View oneBenefitLayout,oneBenefitBackground;
	private View oneCouponLayout, oneCopyButton, oneGiftButton, oneCouponBackground;
	private View oneProgress, webViewProgress;
	private TextView oneCouponText;
	private WebView gameIntroWebView;
	private View benefitBackground;

	private Button mobi_gg, resButton;
	private ImageView youtube;
	private View playIcon;
	private View youtubeProgress;
	private View youtubeLayer;

	private View gameLinkLayer;
	private View gameLinkButton;
	// The "url" intent extra; when set, it takes precedence over mData.gameIntroUrl for the intro
	// page.
	private String mGameIntroUrl;

	private View registrationProgress;
	// Non-null while a registration request is running and reset in its onPostExecute, so a second
	// tap only shows a "processing" toast.
	private AsyncTask singleTask;
	private GameInfoPagerAdapter adapter;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_detail);

		MobiUtil.initStrictMode();

		final String idx = getIntent().getStringExtra("idx");
		mGameIntroUrl = getIntent().getStringExtra("url");

		if (TextUtils.isEmpty(idx)) {
			MobiUtil.showDialog(this, "비정상적인 접근입니다.")
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							GameDetailActivity.this.finish();
						}
					});
		}

		// The views must be bound before the load task can finish, because initPost writes to
		// them.
		init();

		ProgressDialogTask<String> task = new ProgressDialogTask<String>(this,
				null, null, "데이터를 불러오는 중입니다.") {

			@Override
			protected String doInBackground(Void... params) {
				// Runs off the main thread; mData is only read after this, in onPostExecute.
				mData = new GameDB(getApplicationContext()).getGameData(idx);

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A GameData with an empty idx counts as not found; the dialog closes the screen
				// when it is dismissed, and initPost is skipped.
				if (TextUtils.isEmpty(mData.idx)) {
					MobiUtil.showDialog(GameDetailActivity.this, "비정상적인 접근입니다.")
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									GameDetailActivity.this.finish();
								}
							});
				} else {
					initPost();
				}
			};
		};

		MobiUtil.parallelExecuteAsyncTask(task);

		// Loaded in the background without waiting; a click before it arrives reads whatever
		// bundle holds, and a null bundle gives an empty message.
		if (bundle == null || bundle.size() == 0)
			MobiUtil.runInBackground(new Runnable() {

				@Override
				public void run() {
					bundle = new PublicDB(getApplicationContext())
							.getBundle("game_info_activity");
				}
			});

	}

	private void init() {
		pager = (ViewPager) findViewById(R.id.imageViewPager);
		// Keeps three pages on each side of the current one alive, so nearby screenshots are not
		// rebuilt while swiping.
		pager.setOffscreenPageLimit(3);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the dot indicator in step with the visible page.
				setPagerIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		gameNameText = (TextView) findViewById(R.id.Gamename);
		devText = (TextView) findViewById(R.id.DevText);
		genreText = (TextView) findViewById(R.id.GenreText);
		couponDateText = (TextView) findViewById(R.id.GameData_Day);

		registrationProgress = findViewById(R.id.registrationProgress);
		// Hidden until a registration request starts.
		registrationProgress.setVisibility(View.GONE);

		gameLinkLayer = findViewById(R.id.game_link_layout);
		// Hidden until initPost decides from event_type and isReleased whether the store link
		// applies.
		gameLinkLayer.setVisibility(View.GONE);
		gameLinkButton = findViewById(R.id.gameLinkButton);
		gameLinkButton.setOnClickListener(this);
		ViewUtil.setClickEffect(gameLinkButton);

		resButton = (Button) findViewById(R.id.res_button);
		resButton.setOnClickListener(this);
		ViewUtil.setClickEffect(resButton);

		mobi_gg = (Button) findViewById(R.id.mobi_gg);
		mobi_gg.setOnClickListener(this);
		ViewUtil.setClickEffect(mobi_gg);

		youtube = (ImageView) findViewById(R.id.youtube);
		youtube.setOnClickListener(this);

		youtubeLayer = findViewById(R.id.youtubeLayer);
		youtubeLayer.setVisibility(View.VISIBLE);

		youtubeProgress = findViewById(R.id.youtubeProgress);
		youtubeProgress.setVisibility(View.VISIBLE);

		playIcon = findViewById(R.id.playIcon);
		// The play icon appears only after a thumbnail has loaded; until then youtubeProgress
		// shows.
		playIcon.setVisibility(View.GONE);
		playIcon.setOnClickListener(this);

		couponLayout = (ScalableLayout) findViewById(R.id.coupon);
		couponBackground = (ImageButton) findViewById(R.id.coupon_background);
		benefitBackground = findViewById(R.id.benefit_background);
		giftButton = (ImageButton) findViewById(R.id.gift);
		copyButton = (ImageButton) findViewById(R.id.copy);
		couponText = (TextView) findViewById(R.id.coupon_text);
		progress = findViewById(R.id.progress);

		oneBenefitLayout = findViewById(R.id.one_benefit);
		oneBenefitBackground = findViewById(R.id.one_benefit_background);
		oneBenefitText = (TextView) findViewById(R.id.one_benefit_text);
		oneCouponLayout = findViewById(R.id.one_coupon);
		oneCouponBackground = findViewById(R.id.one_coupon_background);
		oneCouponText = (TextView) findViewById(R.id.one_coupon_text);
		oneProgress = findViewById(R.id.one_coupon_progress);
		oneGiftButton = findViewById(R.id.one_coupon_gift);
		oneCopyButton = findViewById(R.id.one_coupon_copy);

		webViewProgress = findViewById(R.id.webview_progress);
		// The intro WebView is made in code rather than in the layout so that getContentHeight can
		// be overridden to return the full vertical scroll range.
		gameIntroWebView = new WebView(this) {
			// report the full scrollable height as the content height
			@Override
			public int getContentHeight() {
				return computeVerticalScrollRange();
			};
		};
		// The WebView is inserted at index 0 of the progress view's parent, so the progress view
		// is drawn above it. It fills the width and wraps its content height.
		gameIntroWebView.setVerticalScrollBarEnabled(false);

		((RelativeLayout) webViewProgress.getParent()).addView(gameIntroWebView, 0,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
		gameIntroWebView.requestFocus();

		if (Build.VERSION.SDK_INT < 21) {
			// Below API 21 the scroll container is drawn with a software layer.
			findViewById(R.id.scroll).setLayerType(View.LAYER_TYPE_SOFTWARE,
					null);
		}
		MobiWebviewClient webViewClient = new MobiWebviewClient(this, null, webViewProgress);
		webViewClient.setOnErrorListener(new MobiWebviewClient.OnErrorListener() {

			@Override
			public void onError(WebView webView) {
				// On a load error the WebView's parent container is hidden, which also hides the
				// progress view inside it, and a toast is shown.
				if(gameIntroWebView != null && gameIntroWebView.getParent() != null){
					((View) gameIntroWebView.getParent()).setVisibility(View.GONE);
					Toast.makeText(GameDetailActivity.this, "페이지를 불러오지 못했습니다.\n잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				}

			}
		});
		MobiUtil.initWebView(this, gameIntroWebView, webViewProgress, webViewClient);

		// On API 11 through 20 hardware acceleration is turned off for the whole window.
		if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 21) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// A blank page is loaded until initPost knows which intro URL, if any, to show.
		gameIntroWebView.loadUrl("about:blank");

	}

	public void initPost() {

		ArrayList<String> imgLinkList = new ArrayList<String>();
		// Stops at the first empty entry. For example, img = {"a", "b", "", "c"} gives two pages
		// and leaves out "c".
		for (int i = 0; i < mData.img.length
				&& !TextUtils.isEmpty(mData.img[i]); i++) {
			imgLinkList.add(mData.img[i]);
		}

		adapter = new GameInfoPagerAdapter(this, imgLinkList);
		adapter.setProgressVisible(false);
		adapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Tapping a pager image opens ImageActivity with the full image URL list as a JSON array
		// string and the tapped position as the start page.
		adapter.setImageClickListener(new MobiUtil.OnImageClickListener() {

			@Override
			public void onImageClick(int position) {
				Intent intent = new Intent(GameDetailActivity.this,
						ImageActivity.class);
				JSONArray arr = new JSONArray();
				// Uses the same stop-at-first-empty rule as the pager list, so the page positions
				// match.
				for (int i = 0; i < mData.img.length
						&& !TextUtils.isEmpty(mData.img[i]); i++) {
					arr.put("http://appdata.images.example/event/mobi/" + mData.img[i]);
				}
				intent.putExtra("images", arr.toString());
				intent.putExtra("page", position);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		pager.setAdapter(adapter);

		gameNameText.setText(ViewUtil.fromHtml(mData.game_name));
		devText.setText(ViewUtil.fromHtml("개발사 : " + mData.game_dev));
		genreText.setText(ViewUtil.fromHtml("장르 : " + mData.game_genre));

		// Server-supplied detail text wins. Otherwise coup_end is parsed as yyyy-MM-dd and shown
		// reformatted as yyyy.MM.dd.
		if (!TextUtils.isEmpty(mData.detailText)) {
			couponDateText.setText(ViewUtil.fromHtml(mData.detailText));
		} else {
			Date day = TextUtil.toDate(mData.coup_end, "yyyy-MM-dd");
			couponDateText.setText("사용기간 : "
					+ TextUtil.parseDateToString(day, "yyyy.MM.dd"));
		}

		TextView benefitText = (TextView) findViewById(R.id.benefitContents);
		benefitText.setText(ViewUtil.fromHtml(mData.game_benefit));

		ViewUtil.setClickEffect(couponBackground);
		ViewUtil.setClickEffect(copyButton);
		ViewUtil.setClickEffect(giftButton);
		ViewUtil.setClickEffect(oneCouponBackground);
		ViewUtil.setClickEffect(oneCopyButton);
		ViewUtil.setClickEffect(oneGiftButton);
		copyButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);
		oneCopyButton.setOnClickListener(this);
		oneGiftButton.setOnClickListener(this);

		couponText.setText(ViewUtil.fromHtmlWithImage(this, mData.coupon, couponText));

		// A coupState of 0 switches the benefit area to the benefit_bg2 background.
		// GameData.setCouponView then styles the regular coupon views for that state.
		if (mData.coupState == 0)
			benefitBackground.setBackgroundResource(R.drawable.benefit_bg2);
		GameData.setCouponView(mData.coupState, couponLayout, couponText, couponBackground,
				copyButton, giftButton, this);

		GameData.setOneCouponView(mData, oneCouponLayout, oneCouponText,
				oneCouponBackground, oneCopyButton, oneGiftButton, oneBenefitLayout,  oneBenefitText,oneBenefitBackground, this);

		// For event_type 0, an unreleased game shows the participation button, whose image
		// reflects isJoined, and hides the board and store links. A released game, or any other
		// event type, shows the board button and the store link instead.
		if (mData.event_type == 0) {
			if (mData.isReleased) {
				resButton.setVisibility(View.GONE);
				mobi_gg.setVisibility(View.VISIBLE);
				gameLinkLayer.setVisibility(View.VISIBLE);
			} else {
				resButton.setVisibility(View.VISIBLE);
				if (mData.isJoined)
					resButton
							.setBackgroundResource(R.drawable.participation_ok);
				else
					resButton.setBackgroundResource(R.drawable.participation);
				mobi_gg.setVisibility(View.GONE);
				gameLinkLayer.setVisibility(View.GONE);
			}
		} else {
			resButton.setVisibility(View.GONE);
			mobi_gg.setVisibility(View.VISIBLE);
			gameLinkLayer.setVisibility(View.VISIBLE);
		}

		if (imgLinkList.size() != 0) {
			numArr = new ArrayList<ImageView>();
			// Each dot advances by onoffsize + onoffdiff = 34. The row starts 34 * n / 2 (integer
			// division) left of 360. With 4 images, tmpX = 360 - 68 = 292, so the dots sit at 292,
			// 326, 360 and 394, each 17 by 17 at y 421.
			int tmpX = 360 - ((onoffsize + onoffdiff) * imgLinkList.size() / 2);
			int onoff = onoffsize + onoffdiff;

			ImageView onoffimg;

			ScalableLayout flip_sl = (ScalableLayout) findViewById(R.id.flip_sl);

			for (int n = 0; n < imgLinkList.size(); n++) {

				onoffimg = new ImageView(this);
				onoffimg.setBackgroundResource(R.drawable.img_off);
				flip_sl.addView(onoffimg, tmpX, 421, 17, 17);
				tmpX = tmpX + onoff;
				numArr.add(onoffimg);
			}
			// Marks the first page, which the pager shows right after setAdapter.
			setPagerIndicator(0);

		}

		ImageView imgView = (ImageView) findViewById(R.id.game_icon);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The icon is requested only when MobiUtil.canPostExecute allows it for this activity.
		if (MobiUtil.canPostExecute(this))
			Glide.with(this).load("http://appdata.images.example/event/mobi/" + mData.icon_img)
					.into(imgView);

		// A video needs both a movie id and a thumbnail URL; otherwise the whole video layer is
		// hidden.
		if (!TextUtils.isEmpty(mData.movie) && !TextUtils.isEmpty(mData.youtubeThumbnail)) {
			Glide.with(this).load(mData.youtubeThumbnail)
					.fitCenter()
					.listener(new RequestListener<String, GlideDrawable>() {

						@Override
						public boolean onException(Exception e, String model,
								Target<GlideDrawable> target,
								boolean isFirstResource) {
							// If the supplied thumbnail fails, YouTube's mqdefault still for the
							// movie id is tried. If that also fails, the video layer is hidden.
							Glide.with(GameDetailActivity.this)
									.load("http://img.youtube.com/vi/"
											+ mData.movie + "/mqdefault.jpg")
									.listener(
											new RequestListener<String, GlideDrawable>() {

												@Override
												public boolean onException(
														Exception e,
														String model,
														Target<GlideDrawable> target,
														boolean isFirstResource) {
													youtubeLayer
															.setVisibility(View.GONE);
													// Returning false leaves Glide's normal failure
													// handling in place; the listener only changes the
													// visibility of the surrounding views.
													return false;
												}

												@Override
												public boolean onResourceReady(
														GlideDrawable resource,
														String model,
														Target<GlideDrawable> target,
														boolean isFromMemoryCache,
														boolean isFirstResource) {
													youtubeProgress
															.setVisibility(View.GONE);
													playIcon.setVisibility(View.VISIBLE);
													return false;
												}
											}).fitCenter().into(youtube);

							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource,
								String model, Target<GlideDrawable> target,
								boolean isFromMemoryCache, boolean isFirstResource) {
							youtubeProgress.setVisibility(View.GONE);
							playIcon.setVisibility(View.VISIBLE);
							return false;
						}
					}).into(youtube);
		} else
			youtubeLayer.setVisibility(View.GONE);

		// Uses the intent URL if present, otherwise mData.gameIntroUrl. If neither is set, the
		// WebView is hidden and stays on the blank page.
		if (TextUtils.isEmpty(mData.gameIntroUrl) && TextUtils.isEmpty(mGameIntroUrl)) {
			gameIntroWebView.setVisibility(View.GONE);
		} else if(!TextUtils.isEmpty(mGameIntroUrl)){
				gameIntroWebView.loadUrl(mGameIntroUrl);
		} else {
			gameIntroWebView.loadUrl(mData.gameIntroUrl);
		}

	}

	// 현재 사용중인 pageIndicator를 나타냄
	private void setPagerIndicator(int index) {
		// Every dot is reset to off first. Then only the dot at index is lit, so an index past the
		// end leaves every dot off. Before initPost there are no dots and nothing happens.
		if (numArr != null) {
			for (int i = 0; i < numArr.size(); i++) {
				numArr.get(i).setBackgroundResource(R.drawable.img_off);
			}
			if (numArr.size() > index)
				numArr.get(index).setBackgroundResource(R.drawable.img_on);
		}

	}

	@Override
	public void onClick(View v) {
		// Copy and gift taps are handled by GameData first; when it returns true, the switch below
		// is skipped. The no-coupon message comes from the shared bundle, or is empty if the
		// bundle is null.
		if (GameData.onClickCopyOrGift(this, v.getId(), mData,
				bundle == null ? "" : bundle.getString("no_coupon_msg")))
			return;
		switch (v.getId()) {
			case R.id.youtube :
			case R.id.playIcon :
				MobiUtil.openUrl(this, "https://youtu.be/" + mData.movie);
				break;
			case R.id.res_button :
				requestRegistration();
				break;
			case R.id.mobi_gg :
				if (!TextUtils.isEmpty(mData.bcode)) {
					MobiUtil.openUrl(this, "http://m.board.example/bbs/list.php?bcode=" + mData.bcode);
					if (MobiData.DEBUG)
						Log.e("LOGIN", "http://m.board.example/bbs/list.php?bcode=" + mData.bcode);
				} else
					Toast.makeText(this, getString(R.string.prepairing),
							Toast.LENGTH_SHORT).show();
				break;
			case R.id.gameLinkButton :
				MobiUtil.openGooglePlay(this, mData.game_link);
				break;
			case R.id.coupon_background :
			case R.id.coupon_text :
			case R.id.one_coupon_background :
			case R.id.one_coupon_text :
				// The one_coupon ids select the second coupon set. They send coupType "o" and use
				// that set's text and progress views; any other id uses "" and the regular views.
				final boolean isOneStore = v.getId() == R.id.one_coupon_text
				|| v.getId() == R.id.one_coupon_background ? true : false;
				String coupType = "";
				if (isOneStore)
					coupType = "o";
				final View fCouponText = isOneStore ? oneCouponText
						: couponText;
				final View fCouponProgress = isOneStore ? oneProgress
						: progress;
				// The Runnable hides the coupon text and shows the progress view. The listener
				// receives the result bundle for the request.
				GameData.getCoupon(this, mData, coupType, new Runnable() {

					@Override
					public void run() {
						fCouponText.setVisibility(View.GONE);
						fCouponProgress.setVisibility(View.VISIBLE);
					}
				}, new DBBundleExecutor.OnLoadedListener() {

					@Override
					public void onLoaded(Context context, Bundle data) {
						// A missing "result" counts as failure. Then only the visibility is
						// restored, and the coupon state and text stay unchanged.
						boolean result = BundleUtil.getBoolean(data,
								"result", false);

						if (result) {
							if (isOneStore) {
								// result_code becomes the new coupon state, or -1 if it is absent.
								// The coupon text is replaced only when "data" is non-empty, and
								// the views are restyled either way.
								mData.oneState = BundleUtil.getInt(data,
										"result_code", -1);
								if (!TextUtils
										.isEmpty(data.getString("data"))) {
									mData.oneCoupon = data
											.getString("data");
									oneCouponText
											.setText(ViewUtil
													.fromHtml(mData.oneCoupon));
								}
								GameData.setOneCouponView(mData,
										oneCouponLayout, oneCouponText,
										oneCouponBackground, oneCopyButton,
										oneGiftButton, oneBenefitLayout,
										oneBenefitText, oneBenefitBackground, GameDetailActivity.this);
							} else {
								mData.coupState = BundleUtil.getInt(data,
										"result_code", -1);

								if (!TextUtils
										.isEmpty(data.getString("data"))) {
									mData.coupon = data
											.getString("data");
									couponText.setText(ViewUtil
											.fromHtml(mData.coupon));
								}

								GameData.setCouponView(mData.coupState,
										couponLayout, couponText,
										couponBackground, copyButton,
										giftButton, GameDetailActivity.this);
							}

							// Pushes the updated mData so GameListActivity.changeState receives
							// the new coupon state.
							GameListActivity.changeState(mData);
						}

						// Runs for success and failure alike, so the spinner never stays on after
						// a response.
						fCouponText.setVisibility(View.VISIBLE);
						fCouponProgress.setVisibility(View.GONE);

					}
				});
				break;
			default :
				break;
		}
	}

	// 참여 버튼을 누른 후 사전 등록 요청
	private void requestRegistration() {
		if (singleTask != null) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.processing), Toast.LENGTH_SHORT).show();
		} else {
			registrationProgress.setVisibility(View.VISIBLE);
			singleTask = new AsyncTask<Void, Void, DBResultData>() {

				@Override
				protected DBResultData doInBackground(Void... params) {
					// Sends the game idx together with whether the game's package is installed, as
					// reported by LocalDBManager.
					return new PublicDB(getApplicationContext())
							.tryAdvanceRegistration(
									mData.idx,
									LocalDBManager.getInstance(
											getApplicationContext())
											.isInstalledPackage(mData.pkgName));
				}

				@Override
				protected void onPostExecute(DBResultData result) {
					super.onPostExecute(result);

					// Only a successful result marks the game as joined and passes mData on. A
					// failure leaves isJoined as it was.
					if (result.result) {
						mData.isJoined = true;
						GameListActivity.changeState(mData);
					}

					// The response can produce a toast from data, a dialog from msg, or both. A
					// failure with no msg shows a generic error dialog instead, so a failure
					// always shows a message.
					if (!TextUtils.isEmpty(result.data))
						Toast.makeText(GameDetailActivity.this, result.data,
								Toast.LENGTH_SHORT).show();
					if (!TextUtils.isEmpty(result.msg))
						MobiUtil.showDialog(GameDetailActivity.this, result.msg);
					if (!result.result && TextUtils.isEmpty(result.msg)) {
						MobiUtil.showDialog(
								GameDetailActivity.this,
								"오류가 발생했습니다.\n잠시후 다시 시도해주세요.");
					}

					registrationProgress.setVisibility(View.GONE);
					// The button image is reset from isJoined, so it shows the joined image after
					// any success.
					if (mData.isJoined)
						resButton
								.setBackgroundResource(R.drawable.participation_ok);
					else
						resButton
								.setBackgroundResource(R.drawable.participation);
					// Cleared last, after the views are updated, so taps made during the request
					// are turned away until here.
					singleTask = null;

				};
			};
			MobiUtil.parallelExecuteAsyncTask(singleTask);

		}
	};

	@Override
	protected void onDestroy() {
		try {
			((ImageView) findViewById(R.id.game_icon)).setImageBitmap(null);
			if (numArr != null) {
				for (int i = 0; i < numArr.size(); i++)
					numArr.get(i).setImageBitmap(null);
				numArr.removeAll(numArr);
				numArr.clear();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
		// The WebView is detached from its parent before it is destroyed.
		if (gameIntroWebView.getParent() != null && gameIntroWebView.getParent() instanceof ViewGroup) {
			((ViewGroup) gameIntroWebView.getParent()).removeView(gameIntroWebView);
		}
		gameIntroWebView.removeAllViews();
		gameIntroWebView.clearCache(false);
		// freeMemory is called only below API 19.
		if (Build.VERSION.SDK_INT < 19) {
			gameIntroWebView.freeMemory();
		}
		gameIntroWebView.destroyDrawingCache();
		gameIntroWebView.destroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 11) {
			// WebView.onResume and onPause require API 11 or higher.
			gameIntroWebView.onResume();
		}
		// resumeTimers and pauseTimers apply to every WebView in the process, not only this one.
		gameIntroWebView.resumeTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= 11) {
			gameIntroWebView.onPause();
		}
		gameIntroWebView.pauseTimers();
	}

	@Override
	public void finish() {
		// Passes the current mData to GameListActivity.changeState on every exit through finish(),
		// including the dialog dismissals and the back button.
		GameListActivity.changeState(mData);
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through finish(), so the state update above also happens on back presses.
		finish();
	}


}
