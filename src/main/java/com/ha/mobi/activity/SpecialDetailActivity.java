/*
 * Shows the detail page for one special coupon event and runs its missions, whose completion
 * unlocks the coupon. The record is loaded by idx from SpecialDB off the main thread, then
 * initContents fills in the image pager, game text and video thumbnail, and initMissions places up
 * to three missions into numbered slots. Each mission handler reports progress through
 * updateMission. Its default callback edits mData.missions and calls initMissions again, which
 * redraws every slot and, through initCoupon, the coupon area. Facebook login and share results
 * come back through onActivityResult to whichever CallbackManager was created last.
 */
package com.ha.mobi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ha.activity.ImageActivity;
import com.ha.adapter.ImagePagerAdapter;
import com.ha.mobi.AppConfig;
import com.ha.mobi.R;
import com.ha.mobi.data.GameData;
import com.ha.mobi.data.MissionData;
import com.ha.mobi.data.SpecialData;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.db.SpecialDB;
import com.ha.mobi.dialog.CopyDialog;
import com.ha.mobi.receiver.GamePlayCheckReceiver;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.social.FacebookHelper;
import com.ha.template.BaseDialog.OnOkClickListener;
import com.ha.template.HaActivity;
import com.ha.util.BundleUtil;
import com.ha.util.HaUtil;
import com.ha.util.PreferenceUtil;
import com.ha.util.ResponseHelper;
import com.ha.util.ResponseHelper.OnCompletedListener;
import com.ha.util.ResponseHelper.OnConfirmEventListener;
import com.ha.util.ResponseHelper.OnConfirmEventListener.ConfirmEvent;
import com.ha.util.ResponseHelper.OnDialogEventListener;
import com.ha.util.ResponseHelper.OnDialogEventListener.DialogEvent;
import com.ha.util.ResponseHelper.OnSuccessedListener;
import com.ha.util.SingleTask;
import com.ha.util.TextUtil;
import com.ha.util.ViewUtil;
import com.ha.view.ScalableLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import static com.ha.mobi.MobiApplication.DOWNLOAD_MISSION_NO_LINK_MSG;
import static com.ha.mobi.MobiApplication.FACEBOOK_LIKE_MISSION_INFO_MSG;
import static com.ha.mobi.MobiApplication.FACEBOOK_MISSION_INFO_MSG;
import static com.ha.mobi.MobiApplication.PLAY_MISSION_INFO_MSG;
import static com.ha.mobi.MobiApplication.PLAY_MISSION_NO_LINK_MSG;
import static com.ha.mobi.MobiApplication.SPECIAL_COUPON_INFO_MSG;

/**
 * Activity that shows one special coupon, its missions and its coupon; it is its own click
 * listener for the board button, the video views and the two coupon buttons.
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class SpecialDetailActivity extends HaActivity implements OnClickListener {
	// Number of mission slots; the coupon unlocks once the completed count reaches this minus the
	// slots left blank.
	private static final int MISSION_COUNT_MAX = 3;
	private static final String TAG = SpecialDetailActivity.class.getSimpleName();
	// Gap and dot size in ScalableLayout units, used to space the page indicator dots; each dot
	// takes onoffsize + onoffdiff = 34 units of width.
	private static int onoffdiff = 12;
	private static int onoffsize = 22;

	// Event record loaded in onCreate; mission callbacks and getCoupon change it in place, and
	// finish returns it to the caller.
	private SpecialData mData;
	
	private ViewPager pager;
	private ImagePagerAdapter adapter;
	
	// Event key passed in by start and used for every SpecialDB and mission request.
	private String idx;
	// Configurable message texts read from PublicDB; the download mission reads override messages
	// from it and falls back to built-in text when a key is empty.
	private Bundle specialCouponBundle;

	// Replaced by each Facebook login or share request, so only the latest request receives its
	// result in onActivityResult.
	private CallbackManager callbackManager;

	private TextView gameNameText;
	private TextView devText;
	private TextView gameIntroText;
	private TextView info_coupontext;
	private TextView benefitText;
	private Button mobi_gg;
	private ImageView youtube;
	private View youtubeLayer;
	private View youtubeProgress;
	private View playIcon;

	// Binds views at once, then loads the event and its settings in the background and builds the
	// page only after that load finishes.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_coupon_detail);

		MobiUtil.initStrictMode();

		// The event key is required; an empty record for it ends the screen in onPostExecute.
		idx = getIntent().getStringExtra("idx");

		init();
		// The progress dialog covers the database read; the later UI steps all depend on mData
		// being set here.
		MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(this, null, null, "데이터를 불러오는 중입니다.") {
			@Override
			protected String doInBackground(Object... params) {
				mData = new SpecialDB(getContext()).getSpecialCouponData(idx);

				// The like-mission info message is a shared static, fetched only the first time it
				// is found null.
				if(FACEBOOK_LIKE_MISSION_INFO_MSG == null) {
					FACEBOOK_LIKE_MISSION_INFO_MSG = new PublicDB(getApplicationContext()).getString("facebook_like_mission_info_msg");
				}

				// Loaded here so the download mission can read its message overrides without
				// another database call.
				specialCouponBundle = new PublicDB(getContext()).getBundle("special_coupon_detail_activity");

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Skips all UI work if the activity can no longer take updates once the load
				// finishes.
				if(! HaUtil.canPostExecute(SpecialDetailActivity.this)) return;

				// An event without an idx is treated as invalid: the user sees a message and the
				// screen closes.
				if(TextUtils.isEmpty(mData.idx)) {
					MobiUtil.showDialog(SpecialDetailActivity.this, "비정상적인 접근입니다.");
					finish();
				} else {
					initContents();
				}
			}
		});
	}

	// Finds the fixed views and sets their starting state; content comes later from initContents.
	private void init() {
		pager = (ViewPager) findViewById(R.id.imageViewPager);
		// Keeps up to three pages on each side of the current image loaded, so swiping between
		// them does not reload them.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Moves the highlighted indicator dot to the page the user swiped to.
				setCurrentIndecator(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});

		gameNameText = (TextView) findViewById(R.id.Gamename);
		devText = (TextView) findViewById(R.id.DevText);
		gameIntroText = (TextView) findViewById(R.id.GameIntro);
		info_coupontext = ((TextView)findViewById(R.id.info_coupontext));

		benefitText = (TextView) findViewById(R.id.benefitContents);

		mobi_gg = (Button) findViewById(R.id.mobi_gg);
		ViewUtil.setClickEffect(mobi_gg);
		mobi_gg.setOnClickListener(this);

		youtube = (ImageView) findViewById(R.id.youtube);
		youtube.setOnClickListener(this);

		youtubeLayer = findViewById(R.id.youtubeLayer);
		// The video area starts with a spinner and no play icon; a thumbnail load later shows the
		// icon or removes the whole layer.
		youtubeLayer.setVisibility(View.VISIBLE);

		youtubeProgress = findViewById(R.id.youtubeProgress);
		youtubeProgress.setVisibility(View.VISIBLE);

		playIcon = findViewById(R.id.playIcon);
		playIcon.setVisibility(View.GONE);
		playIcon.setOnClickListener(this);
	}
	
	// Fills the views from mData once loading is done, then starts the mission setup.
	public void initContents(){
		// An unreleased event loses the board button, and the title, developer and benefit texts
		// each grow 140 units wider to use the freed space.
		if(!mData.isReleased) {
			mobi_gg.setVisibility(View.GONE);

			ScalableLayout titlePane = (ScalableLayout) findViewById(R.id.titlePane);
			
			ScalableLayout.LayoutParams params = titlePane.getChildLayoutParams(gameNameText);
			titlePane.moveChildView(gameNameText, params.getScale_Left(), params.getScale_Top(), params.getScale_Width() + 140f, params.getScale_Height());
			
			params = titlePane.getChildLayoutParams(devText);
			titlePane.moveChildView(devText, params.getScale_Left(), params.getScale_Top(), params.getScale_Width() + 140f, params.getScale_Height());
			
			params = titlePane.getChildLayoutParams(benefitText);
			titlePane.moveChildView(benefitText, params.getScale_Left(), params.getScale_Top(), params.getScale_Width() + 140f, params.getScale_Height());
		}
		
		
		ImageView icon = (ImageView) findViewById(R.id.eventTypeIcon);
		// Event type 0 gets the registration icon; any other value gets the coupon icon.
		if(mData.event_type == 0) icon.setImageResource(R.drawable.icon_reg);
		else icon.setImageResource(R.drawable.icon_coupon);

		ArrayList<String> imgLinkList = new ArrayList<String>();
		// Takes image links in order and stops at the first empty one, so links after a gap are
		// ignored; Arrcount ends up as the number kept.
		for (int k = 0; k < mData.img.length; k++){
			if(! TextUtils.isEmpty(mData.img[k])) {
				imgLinkList.add(mData.img[k]);
				Arrcount++;
			} else {
				break;
			}
		}

		adapter = new ImagePagerAdapter(this, imgLinkList);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the full-screen viewer over the same list, starting at the tapped page.
				ImageActivity.start(SpecialDetailActivity.this, imgLinkList, position);
			}
		});
		pager.setAdapter(adapter);

		gameNameText.setText(mData.game_name);
		devText.setText(mData.game_dev);

		ViewUtil.enableHyperlink(gameIntroText);
		gameIntroText.setText(ViewUtil.fromHtmlWithImage(this, mData.game_intro, gameIntroText));

		TextUtil.toDate(mData.coup_end, "yyyy-MM-dd");

		// Dots and the main image are set up only when at least one image exists.
		if(Arrcount != 0) {
			int W = onoffsize + onoffdiff;
			// Centres the dot row on x = 360. With three images: (3 × 34) / 2 = 51, so the first
			// dot is at 309 and the next two at 343 and 377.
			int paddingS = 360 - (Arrcount * W)/2;

			ScalableLayout flipsl = (ScalableLayout) findViewById(R.id.flip_sl);

			for (int i = 0; i < Arrcount; i++){
				ImageView img = new ImageView(this);
				img.setBackgroundResource(R.drawable.img_off);
				// Each dot is 17 × 17 units at a fixed top of 421, and starts as an off dot.
				flipsl.addView(img, paddingS, 421f, 17f, 17f);
				paddingS = paddingS + W;

				numArr.add(img);
			}

			setCurrentIndecator(0);

			ImageView mainImage = (ImageView) findViewById(R.id.imageView1);
			mainImage.setScaleType(ScaleType.FIT_XY);

			// The main image is loaded from the event's icon file name on the event image server.
			Glide.with(getApplicationContext()).load("http://appdata.couponhub.example/event/mobi/" + mData.icon_img).into(mainImage);
		}

		benefitText.setText(mData.game_benefit);
		
		// The coupon info pane appears only when a shared coupon info message is set.
		if(! TextUtils.isEmpty(SPECIAL_COUPON_INFO_MSG)) {
			findViewById(R.id.special_coupon_info_pane).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.special_coupon_info)).setText(SPECIAL_COUPON_INFO_MSG);
		}

		final View info = findViewById(R.id.play_mission_info_pane);
		// Posted so it runs after the current layout pass, once the view tree is in place.
		info.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout rootView = (LinearLayout) findViewById(R.id.rootView);
				// The play-mission info pane is always taken out first, then put back only when it
				// applies.
				rootView.removeView(info);

				if(mData.missionPlaySeq != 0 && ! TextUtils.isEmpty(PLAY_MISSION_INFO_MSG)) {
					// Put back as the third child of the root layout when the event has a play
					// mission and a message to show.
					rootView.addView(info, 2);

					((TextView) findViewById(R.id.play_mission_info)).setText(PLAY_MISSION_INFO_MSG);
				}
				
				// Without both a video id and a thumbnail link, the whole video area is hidden.
				if(TextUtils.isEmpty(mData.movie) || TextUtils.isEmpty(mData.youtubeThumbnail)) {
					youtubeLayer.setVisibility(View.GONE);
				} else {
					Glide.with(SpecialDetailActivity.this)
						.load(mData.youtubeThumbnail)
						.apply(
							new RequestOptions()
								.fitCenter()
						)
						.listener(
							new RequestListener<Drawable>() {
								@Override
								public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
									// If the custom thumbnail fails, a standard thumbnail for the
									// video id is tried instead; the new load is posted, not
									// started inside the failed request's callback.
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											Glide.with(SpecialDetailActivity.this)
												.load("http://img.youtube.com/vi/" + mData.movie + "/mqdefault.jpg")
												.listener(
													new RequestListener<Drawable>() {
														@Override
														public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
															// If both thumbnails fail, the video area is hidden.
															youtubeLayer.setVisibility(View.GONE);
															return false;
														}

														@Override
														public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
															// A loaded thumbnail swaps the spinner for the play
															// icon; returning false lets Glide still set the
															// image into the view.
															youtubeProgress.setVisibility(View.GONE);
															playIcon.setVisibility(View.VISIBLE);
															return false;
														}
													}
												)
												.apply(
													new RequestOptions()
														.fitCenter()
												)
												.into(youtube);
										}
									});
									return false;

								}

								@Override
								public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
									youtubeProgress.setVisibility(View.GONE);
									playIcon.setVisibility(View.VISIBLE);
									return false;
								}
							}
						)
						.into(youtube);
				}
			}
		});

		// Missions come last, because their setup reads the coupon and mission fields of mData.
		initMissions();
	}
	
	// Rebuilds all mission slots from mData and recomputes the completed count. It runs again
	// after each successful mission update, so it must reset its state and not just add to it.
	private void initMissions() {
		// Reset here so that re-running after an update does not count completed missions twice.
		missionCompleteCount = 0;
		
		// Index 0 is left empty on purpose, so a mission's sequence value (1 to 3) can index the
		// slot arrays directly.
		missionTitles[0] = null;
		missionTitles[1] = (TextView) findViewById(R.id.mission1Title);
		missionTitles[2] = (TextView) findViewById(R.id.mission2Title);
		missionTitles[3] = (TextView) findViewById(R.id.mission3Title);
		
		missionBackground[0] = null;
		missionBackground[1] = findViewById(R.id.mission1Background);
		missionBackground[2] = findViewById(R.id.mission2Background);
		missionBackground[3] = findViewById(R.id.mission3Background);
		
		missionTexts[0] = null;
		missionTexts[1] = (Button) findViewById(R.id.mission1Text);
		missionTexts[2] = (Button) findViewById(R.id.mission2Text);
		missionTexts[3] = (Button) findViewById(R.id.mission3Text);
		
		missionMarks[0] = null;
		missionMarks[1] = (TextView) findViewById(R.id.mission1Mark);
		missionMarks[2] = (TextView) findViewById(R.id.mission2Mark);
		missionMarks[3] = (TextView) findViewById(R.id.mission3Mark);
		
		missionBlanks[0] = null;
		missionBlanks[1] = (ViewGroup) findViewById(R.id.mission1Blank);
		missionBlanks[2] = (ViewGroup) findViewById(R.id.mission2Blank);
		missionBlanks[3] = (ViewGroup) findViewById(R.id.mission3Blank);
		
		missionLayers[0] = null;
		missionLayers[1] = (ScalableLayout) findViewById(R.id.mission1Layer);
		missionLayers[2] = (ScalableLayout) findViewById(R.id.mission2Layer);
		missionLayers[3] = (ScalableLayout) findViewById(R.id.mission3Layer);
		
		// Each call uses the mission's sequence value as its slot. A value of 0 means the event
		// has no such mission, and the slot is left alone.
		initMission(mData.missionAdvanceRegistrationSeq, "parti", "사전등록 참여", mData.missionAdvanceRegistrationInfo, new OnClickListener() {
			@Override
			public void onClick(View v) {
				missionAdvanceRegistration(mData.missionAdvanceRegistrationResIdx);
			}
		});

		initMission(mData.missionFacebookSeq, "facebook", "페이스북 공유", mData.missionFacebookInfo, new OnClickListener() {
			@Override
			public void onClick(View v) {
				missionFacebook(mData.missionFacebookUrl);
			}
		});

		initMission(mData.missionDownload1Seq, "down1", "게임다운로드", mData.missionDownload1Info, new OnClickListener() {
			@Override
			public void onClick(View v) {
				missionGameDownload(mData.idx, mData.missionDownload1Url, mData.missionDownload1Type, true);
			}
		});
		
		initMission(mData.missionDownload2Seq, "down2", "게임다운로드", mData.missionDownload2Info, new OnClickListener() {
			@Override
			public void onClick(View v) {
				missionGameDownload(mData.idx, mData.missionDownload2Url, mData.missionDownload2Type, false);
			}
		});
		
		initMission(mData.missionPlaySeq, "play", "게임 플레이", mData.missionPlayInfo, new OnClickListener() {
			@Override
			public void onClick(View v) {
				missionGamePlay();
			}
		});
		
		initMission(mData.missionVisitSeq, "visit", "출석체크", mData.missionVisitInfo, new OnClickListener() {
			@Override
			public void onClick(View v) {
				missionVisit();
			}
		});

		// The like mission shows no info text, because initMission replaces the button's content
		// with a remote image.
		initMission(mData.missionLikeSeq, "like", "페이스북 좋아요", "", new OnClickListener() {
			@Override
			public void onClick(View v) {
				missionFacebookLike(mData.missionLikeUrl);
			}
		});
		
		// Slots that no mission filled are shown as blank
		int unavailableCount = 0;
		for(int i = 0; i < missionTitles.length; i++) {
			if(i == 0) continue;
			
			// A slot no mission has taken still has an empty title. For example, with only slots 1
			// and 3 used, slot 2 is blanked and the blank count becomes 1.
			if(TextUtils.isEmpty(missionTitles[i].getText())) {
				unavailableCount++;
				initBlankMission(i);
			}
		}

		// The coupon is ready when the completed count reaches 3 minus the blank slots. With two
		// missions and one blank slot, two completions are needed.
		initCoupon((missionCompleteCount >= MISSION_COUNT_MAX - unavailableCount ? true : false));
	}
	
	// Disables the slot's button and shows its blank overlay, so an unused slot can't be tapped.
	private void initBlankMission(int index) {
		missionTexts[index].setEnabled(false);
		missionTitles[index].setText("");
		
		missionBlanks[index].setVisibility(View.VISIBLE);
	}
	
	// Sets the coupon text and the two coupon buttons. The first matching case wins: a coupon
	// already held, a restriction message, stock gone, missions not yet done, no coupon file, or
	// ready to issue.
	private void initCoupon(boolean complete) {
		ScalableLayout info_coupon = (ScalableLayout) findViewById(R.id.info_item);		
		ImageButton info_coupontouch = (ImageButton) findViewById(R.id.info_couponBackground);
		ImageButton info_copycoupon = (ImageButton) findViewById(R.id.info_copyCouponButton);

		ViewUtil.setClickEffect(info_coupontouch);
		ViewUtil.setClickEffect(info_copycoupon);

		info_coupon.setVisibility(View.VISIBLE);
		// Listeners are cleared first so that a redraw never keeps a handler from an earlier
		// state.
		info_coupontouch.setOnClickListener(null);
		info_copycoupon.setOnClickListener(null);

		info_copycoupon.setVisibility(View.GONE);

		// A coupon already issued is shown, and both buttons go to onClick, which opens the copy
		// dialog.
		if(! TextUtils.isEmpty(mData.coupon)) {
			info_coupontext.setText(ViewUtil.fromHtmlWithImage(this, mData.coupon, info_coupontext));
			info_coupontouch.setOnClickListener(this);
			info_copycoupon.setOnClickListener(this);
			info_copycoupon.setVisibility(View.VISIBLE);
		} else if(! TextUtils.isEmpty(mData.restrictMsg)) {
			// A restricted event shows the usual prompt, but tapping shows the restriction message
			// instead of requesting a coupon.
			info_coupontext.setText("미션 완료 후 터치 시 발급됩니다.");
			
			OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					MobiUtil.showDialog(SpecialDetailActivity.this, mData.restrictMsg);
				}
			};
			
			info_coupontouch.setOnClickListener(listener);
			info_copycoupon.setOnClickListener(listener);
		} else if(mData.coup_empty == 1 ) {
			// Stock is gone: the text says so and both buttons stay without listeners.
			info_coupontext.setText("쿠폰이 소진되었습니다.");
		} else {
			// Until enough missions are done, a tap only shows a toast asking the user to finish
			// them first.
			if(! complete) {
				info_coupontext.setText("미션 완료 후 터치 시 발급됩니다.");
				
				OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(SpecialDetailActivity.this, "먼저 미션을 완료해주세요.", Toast.LENGTH_SHORT).show();						
					}
				};
				
				info_coupontouch.setOnClickListener(listener);
				info_copycoupon.setOnClickListener(listener);
			} else {
				// All missions are done but the event has no coupon file: the text says the coupon
				// is being prepared and taps do nothing.
				if(TextUtils.isEmpty(mData.coup_xls)) {
					info_coupontext.setText("쿠폰 준비 중입니다.");
					
					info_coupontouch.setOnClickListener(null);
					info_copycoupon.setOnClickListener(null);
				} else {
					info_coupontext.setText("미션 완료 후 터치 시 발급됩니다.");
					info_coupontouch.setOnClickListener(this);
					info_copycoupon.setOnClickListener(this);
				}
			}
		}
	}
	
	
	// Per-slot views, length 4 so that sequence values 1 to 3 index them directly; index 0 stays
	// null, and loops over them skip it.
	private TextView[] missionTitles = new TextView[4];
	private View[] missionBackground = new View[4];
	private Button[] missionTexts = new Button[4];
	private TextView[] missionMarks = new TextView[4];
	private ViewGroup[] missionBlanks = new ViewGroup[4];
	private ScalableLayout[] missionLayers = new ScalableLayout[4];
	// Completed missions counted by the latest initMissions run; initMission increments it.
	private int missionCompleteCount = 0;
	
	// Puts one mission into slot `index`, sets its click handler by the event's state, and then
	// applies any saved progress for missionType from mData.missions.
	private void initMission(int index, final String missionType, final String mName, String mInfo, View.OnClickListener listener) {
		// 0 means the event does not have this mission.
		if(index == 0) return;

		final Button mText = missionTexts[index];
		final View mBack = missionBackground[index];
		TextView mTitle = missionTitles[index];
		final TextView mQuestion = missionMarks[index];
		ScalableLayout mLayer = missionLayers[index];
		
		mTitle.setText(mName);
		mBack.setBackgroundResource(R.drawable.mission_contents_default);
		mQuestion.setBackgroundResource(R.drawable.special_mk06);
		mQuestion.setText("");
		mText.setText(ViewUtil.fromHtml(mInfo));
	
		// When stock is gone, tapping the mission shows a message, but saved progress below is
		// still applied and counted.
		if(mData.coup_empty == 1) {
			mText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobiUtil.showDialog(SpecialDetailActivity.this, "쿠폰이 소진되어 참여하실 수 없습니다.");
				}
			});
		} else if(! TextUtils.isEmpty(mData.restrictMsg)) {
			mText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobiUtil.showDialog(SpecialDetailActivity.this, mData.restrictMsg);
				}
			});
			// When restricted, this returns before progress is applied, so the slot never shows a
			// check mark and adds nothing to missionCompleteCount.
			return;
		} else {
			if("like".equals(missionType)) {
				// The like button uses a local image first, then swaps in a remote one when it
				// loads; both the fallback and the error image are this same local drawable.
				mText.setBackgroundResource(R.drawable.special_mk_fb_like2);

				// The current time is added as a query value, so the address is new on each call
				// and the remote image is not served from Glide's cache.
				Glide.with(this)
					.load("http://appdata.couponhub.example/event/mobi/facebook_like.png?ver=" + System.currentTimeMillis())
					.apply(
						new RequestOptions()
							.fallback(ContextCompat.getDrawable(this, R.drawable.special_mk_fb_like2))
							.error(ContextCompat.getDrawable(this, R.drawable.special_mk_fb_like2))
					)
					.listener(
						new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								// The load is submitted without a target view, so the drawable is
								// set as the button's background through a post on that button.
								mText.post(() -> ViewUtil.setBackgroundDrawable(mText, resource));
								return false;
							}
						}
					)
					.submit();

				mText.setText("");
			}

			mText.setOnClickListener(listener);
		}
		
		// With no saved progress, the slot stays in its default, clickable state.
		if(mData.missions == null) return;
		
		MissionData mission = mData.missions.get(missionType);
		if(mission == null) return;
		
		// A completed mission gets a check mark, a hidden and disabled button and the disabled
		// background, and counts toward unlocking the coupon.
		if(mission.complete) {
			mQuestion.setBackgroundResource(R.drawable.special_mkok);
			
			mText.setText("");
			mText.setVisibility(View.GONE);
			mText.setEnabled(false);
			mBack.setBackgroundResource(R.drawable.mission_contents_disable);
			mBack.invalidate();
			
			// Counted only in this branch; restricted slots returned earlier and never reach it.
			missionCompleteCount++;
		} else {
			if("visit".equals(missionType)) {
				mQuestion.setBackgroundResource(R.drawable.special_mk00);
				// Shows attendance progress as visits done over visits needed, for example 2/5.
				mQuestion.setText(mission.visitCount + "/" + mData.missionVisitCount);
				mText.setText("");
				
				// Once today's visit is recorded, the mission handler is replaced with a toast
				// telling the user to come back tomorrow.
				if(! mission.visitable) {
					mText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(SpecialDetailActivity.this, "이미 출석체크를 하셨습니다.\n내일 다시 참여해주세요.", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	}
	
	// Sends a visit with result "0"; the default updateMission callback ignores the result for
	// visits and counts visits instead.
	private void missionVisit() {
		updateMission("visit", "0");
	}
	
	// Shows the like info message first when one is set, and opens the like screen only after the
	// user confirms.
	private void missionFacebookLike(final String url) {
		if(!TextUtils.isEmpty(FACEBOOK_LIKE_MISSION_INFO_MSG)) {
			MobiUtil.showDialog(this, FACEBOOK_LIKE_MISSION_INFO_MSG, di -> {
                MobiUtil.dismiss(di);
                showFacebookLikeActivity(url);
            });
		} else {
			showFacebookLikeActivity(url);
		}
	}
	
	// Same flow as the like mission: an optional info dialog, then the share dialog.
	private void missionFacebook(final String url) {
		if(!TextUtils.isEmpty(FACEBOOK_MISSION_INFO_MSG)) {
			MobiUtil.showDialog(this, FACEBOOK_MISSION_INFO_MSG, new OnOkClickListener() {
				@Override
				public void onOkClick(DialogInterface dialog) {
					MobiUtil.dismiss(dialog);
					showFacebookShareDialog(url);
				}
			});
		} else {
			showFacebookShareDialog(url);
		}
	}
	
	// Looks up the URL's graph object and then its likes, logging the user in first when there is
	// no access token.
	private void doFacebookLike(final String url) {
		Runnable likeRunnable = new Runnable() {
			public void run() {
				// Checked again inside the runnable, because it also runs after a login attempt.
				if(AccessToken.getCurrentAccessToken() == null) {
		        	Toast.makeText(getApplicationContext(), "페이스북 로그인이 필요합니다.", Toast.LENGTH_SHORT).show();
		        	return;
				}
				
				// The first request takes the URL as its path and expects an og_object holding the
				// object id.
				GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + url, null, HttpMethod.GET, new GraphRequest.Callback() {
					
					@Override
					public void onCompleted(GraphResponse response) {
						FacebookRequestError err = response.getError();
						if(err != null) {
							Toast.makeText(getApplicationContext(), err.getErrorMessage(), Toast.LENGTH_SHORT).show();
							err.getException().printStackTrace();
							
							return;
						}
						
						JSONObject json = response.getJSONObject();
						if(json == null) {
							Toast.makeText(getApplicationContext(), "페이스북 좋아요를 실패하였습니다.", Toast.LENGTH_SHORT).show();
							return;
						}
						
						// Without an og_object the chain stops and nothing is shown.
						if(json.has("og_object")) {
							String id = "";
							try {
								id = json.getJSONObject("og_object").getString("id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// If reading the id failed, id stays empty and the path becomes
							// "//likes".
							GraphRequest likesRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + id + "/likes", null, HttpMethod.GET, new GraphRequest.Callback() {
								
								@Override
								public void onCompleted(GraphResponse response) {
									FacebookRequestError err = response.getError();
									if(err != null) {
										Toast.makeText(getApplicationContext(), err.getErrorMessage(), Toast.LENGTH_SHORT).show();
										err.getException().printStackTrace();
										
										return;
									}
									
									JSONObject json = response.getJSONObject();
									if(json == null) {
										Toast.makeText(getApplicationContext(), "페이스북 좋아요를 실패하였습니다.", Toast.LENGTH_SHORT).show();
										return;
									}
								}
							});
							likesRequest.executeAsync();
						}
					}
				});
				request.executeAsync();
			}
		};
		
		// Without a token, login runs first and the like starts from the login success callback.
		if(AccessToken.getCurrentAccessToken() == null) {
			loginFacebookAndRun(likeRunnable);
		} else {
			likeRunnable.run();
		}
	}
	
	// Hands the like to FacebookHelper; any success counts as completing the like mission,
	// whatever isLiked says.
	private void showFacebookLikeActivity(String url) {
		new FacebookHelper(this).showFacebookLikeActivity(url, new FacebookHelper.OnFacebookLikeListener() {
			@Override
			public void onSuccessed(Context context, boolean isLiked) {
				updateMission("like", "1");
			}
			
			@Override
			public void onFailed(Context context) {
				Toast.makeText(getApplicationContext(), "'좋아요'를 실패했습니다.", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onCanceled(Context context) {
				Toast.makeText(getApplicationContext(), "'좋아요'를 취소했습니다.", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// Logs in with read permission and runs the given task on success. The result arrives through
	// onActivityResult via the new callbackManager.
	private void loginFacebookAndRun(final Runnable runnable) {
		// Replaces any earlier manager, so a pending share callback no longer gets results.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				runnable.run();
			}
			
			@Override
			public void onError(FacebookException e) {
				try {
					Toast.makeText(getApplicationContext(), "페이스북 로그인 중 에러가 발생하였습니다.\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
				} catch(Exception e1) {
					Toast.makeText(getApplicationContext(), "페이스북 로그인 중 에러가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onCancel() {
				Toast.makeText(getApplicationContext(), "페이스북 로그인이 취소되었습니다.", Toast.LENGTH_SHORT).show();
			}
		});
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
	}
	
	// Shares the mission URL with the game name as its title; the mission counts as complete only
	// in the success callback.
	private void showFacebookShareDialog(final String url) {
		ShareDialog dialog = new ShareDialog(this);
		// Makes bad share content fail through onError and not be shared as it is.
		dialog.setShouldFailOnDataError(true);
		
		callbackManager = CallbackManager.Factory.create();
		
		ShareLinkContent content = new ShareLinkContent.Builder()
										.setContentUrl(Uri.parse(url))
										.setContentTitle(mData.game_name)
										.build();
		
		FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
			
			@Override
			public void onSuccess(Sharer.Result result) {
				Toast.makeText(SpecialDetailActivity.this, "공유하였습니다.", Toast.LENGTH_SHORT).show();
				// Sends result "1", so the default callback marks the share mission complete.
				updateMission("facebook", "1");
			}
			
			@Override
			public void onError(FacebookException e) {
				try {
					Toast.makeText(SpecialDetailActivity.this, "공유 중 오류가 발생하였습니다.\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
				} catch(Exception e1) {
					Toast.makeText(SpecialDetailActivity.this, "공유 중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onCancel() {
				Toast.makeText(SpecialDetailActivity.this, "공유를 취소하였습니다.", Toast.LENGTH_SHORT).show();
			}
		};
		dialog.registerCallback(callbackManager, callback);
		dialog.show(content);
	}
	
	// Makes an advance registration for the given game, using the event's package name, and
	// records the mission when reserveGame reports completion.
	private void missionAdvanceRegistration(final String idx) {
		if(TextUtils.isEmpty(idx)) {
			Toast.makeText(this, "비정상적인 미션입니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		GameData game = new GameData();
		game.idx = idx;
		game.pkgName = mData.pkgName;
		
		// Any completion is recorded as success ("1"), whatever result code reserveGame gives.
		GameData.reserveGame(this, game, null, new OnCompletedListener() {
			@Override
			public void onCompleted(Context context, int requestCode, int resultCode, Bundle data) {
				updateMission("parti", "1");
			}
		});
	}
	
	// Runs download mission 1 or 2 (isOne picks which). mode decides how an already-installed game
	// is treated; a mode other than 0 to 2 does nothing.
	private void missionGameDownload(final String specialCouponIdx, final String gameLink, final int mode, final boolean isOne) {
		if(TextUtils.isEmpty(gameLink) || TextUtils.isEmpty(specialCouponIdx)) {
			if(TextUtils.isEmpty(PLAY_MISSION_NO_LINK_MSG)) {
				Toast.makeText(this, "비정상적인 미션입니다.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, PLAY_MISSION_NO_LINK_MSG, Toast.LENGTH_SHORT).show();
			}
			
			return;
		}
		
		// Slot key used both for the server update and for the preference key below.
		final String missionType = isOne ? "down1" : "down2";
		// A link that gives no package name can't be checked for install, so the mission stops.
		final String packageName = MobiUtil.toPackageName(gameLink);
		if(TextUtils.isEmpty(packageName)) {
			Toast.makeText(this, "해당 게임을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		// Saves which event and package the download is for, records the mission as started ("0"),
		// opens the store link and closes this screen.
		final Runnable doDownLoadMission = new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("idx", specialCouponIdx);
					json.put("packageName", packageName);
				
					// Each slot has its own key, so downloads for both slots can be pending at
					// once.
					String key = "download_mission_" + (isOne ? "1" : "2") + "_json";
					
					// Nothing is sent if the save fails, so no mission is started without its
					// saved state.
					if(! PreferenceUtil.with(getApplicationContext()).put(key, json.toString())) {
						Toast.makeText(getApplicationContext(), "미션 참여 정보 저장 중 오류가 발생하였습니다.\n잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// A non-null listener replaces the default callback, so mData is not changed
					// and the slots are not redrawn before the screen closes.
					updateMission(missionType, "0", new OnSuccessedListener() {
						@Override
						public void onSuccessed(Context context, int requestCode, Bundle data) {
						}
					});
					
					MobiUtil.open(SpecialDetailActivity.this, gameLink);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "미션 참여 중 오류가 발생하였습니다.\n잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				}
			}
		};

		switch (mode) {
			// Mode 0 refuses any game that was ever installed before. The check runs in
			// onPostExecute while a progress dialog is shown; the background step itself does
			// nothing.
			case 0: {
				MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Void>() {
					Dialog dialog;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						String msg = specialCouponBundle.getString("local_db_init_msg");

						if (TextUtils.isEmpty(msg)) msg = "설치 게임 확인 중입니다...";

						dialog = MobiUtil.showProgressDialog(SpecialDetailActivity.this, msg);
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						// isInstalledOnce is used here, while modes 1 and 2 use isInstalled.
						if (HaUtil.isInstalledOnce(SpecialDetailActivity.this, packageName)) {
							String msg = specialCouponBundle.getString("download_mission_preinstall_no_msg");

							if (TextUtils.isEmpty(msg)) {
								MobiUtil.showDialog(SpecialDetailActivity.this, "게임을 이미 설치하여 미션에 참여하실 수 없습니다.");
							} else {
								MobiUtil.showDialog(SpecialDetailActivity.this, msg);
							}
						} else {
							doDownLoadMission.run();
						}
					}

					@Override
					protected Void doInBackground(Object... params) {
						return null;
					}
				});

				break;
			}
			// Mode 1 counts a game that is already installed as a completed mission right away.
			case 1: {
				if (MobiUtil.isInstalled(this, packageName)) {
					String msg = specialCouponBundle.getString("download_mission_preinstall_ok_msg");

					if (TextUtils.isEmpty(msg)) {
						msg = "게임이 이미 설치되어 있습니다.";
					}
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

					// Result "1" completes the mission through the default callback, which redraws
					// the slots.
					updateMission(missionType, "1");
				} else {
					doDownLoadMission.run();
				}
				break;
			}
			// Mode 2 refuses a game that is currently installed, and otherwise starts the
			// download.
			case 2: {
				if (MobiUtil.isInstalled(this, packageName)) {
					String msg = specialCouponBundle.getString("download_mission_reinstall_ok_msg");

					if (TextUtils.isEmpty(msg)) {
						MobiUtil.showDialog(SpecialDetailActivity.this, "게임을 이미 설치하여 미션에 참여하실 수 없습니다.");
					} else {
						MobiUtil.showDialog(SpecialDetailActivity.this, msg);
					}
				} else {
					doDownLoadMission.run();
				}
				break;
			}
		}
	}

	// Starts the play mission: it checks the event data, asks the server what to do next, and acts
	// on the returned action.
	private void missionGamePlay() {
		// A play mission needs the event id, package, game link and a play time above 0 minutes;
		// without them it shows an error toast.
		if (TextUtils.isEmpty(mData.idx) || TextUtils.isEmpty(mData.pkgName) || TextUtils.isEmpty(mData.game_link) || mData.missionPlayMinute == 0) {
			if (TextUtils.isEmpty(DOWNLOAD_MISSION_NO_LINK_MSG)) {
				Toast.makeText(this, "비정상적인 미션입니다.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, DOWNLOAD_MISSION_NO_LINK_MSG, Toast.LENGTH_SHORT).show();
			}

			return;
		}

		Dialog dialog = MobiUtil.showProgressDialog(this, "미션 정보를 불러오는 중입니다.\n잠시만 기다려주세요.");

		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {
			@Override
			protected Bundle doInBackground(Object... params) {
				// Returns a server response bundle that ResponseHelper reads below.
				return new SpecialDB(getApplicationContext()).getSpecialCouponMission(mData.idx, "play", mData.pkgName);
			}

			@Override
			protected void onPostExecute(Bundle data) {
				super.onPostExecute(data);
				MobiUtil.dismiss(dialog);

				ResponseHelper
					.with(SpecialDetailActivity.this)
					.confirmEvent(new OnConfirmEventListener() {
						@Override
						public boolean onConfirmEvent(Context context, DialogInterface dialog, ConfirmEvent event, int requestCode, Bundle data) {
							// The action key is the event's name in lower case plus "_action";
							// actionPlayMission acts on that value.
							String action = data.getString(event.toString().toLowerCase() + "_action");
							return actionPlayMission(action, data);
						}
					})
					.dialogEvent(new OnDialogEventListener() {
						@Override
						public boolean onDialogEvent(Context context, DialogInterface dialog, DialogEvent event, int requestCode, Bundle data) {
							String action = data.getString(event.toString().toLowerCase() + "_action");
							return actionPlayMission(action, data);
						}
					})
					.completed(new OnCompletedListener() {
						@Override
						public void onCompleted(Context context, int requestCode, int resultCode, Bundle data) {
							// Result code 1 ends it here; any other code runs the action found
							// under "action", if there is one.
							if (resultCode == 1) {
								return;
							} else {
								if (data == null) return;

								String action = data.getString("action");
								actionPlayMission(action, data);
							}
						}
					})
					.execute(data);
			}
		});
	}

	// Returns true only for the "play" or "install" action (case ignored), after starting it. An
	// empty or unknown action returns false.
	private boolean actionPlayMission(String action, Bundle data) {
		if (TextUtils.isEmpty(action)) return false;

		if (action.equalsIgnoreCase("play")) {
			// Without a play_time value the wait is 5 × 60 × 1000 = 300000 ms, five minutes.
			playMission(BundleUtil.getInt(data, "play_time", 5 * 60 * 1000));
		} else if (action.equalsIgnoreCase("install")) {
			installPlayMission();
		} else {
			return false;
		}

		return true;
	}
	
	// Records the play mission as started ("0") and opens the store link only after the server
	// accepts; the custom listener leaves the mission slots unchanged.
	private void installPlayMission() {
		updateMission("play", "0", new OnSuccessedListener() {
			@Override
			public void onSuccessed(Context context, int requestCode, Bundle data) {
				MobiUtil.open(SpecialDetailActivity.this, mData.game_link);
			}
		});
	}

	// Launches the game, sets an alarm to broadcast a play check after `milli` ms, and closes this
	// screen.
	private void playMission(long milli) {
		HaUtil.runApp(this, mData.pkgName);

		Intent intent = new Intent(this, GamePlayCheckReceiver.class);
		intent.setAction("ACTION.CHECK.GamePlay");
		intent.putExtra("idx", mData.idx);
		intent.putExtra("package_name", mData.pkgName);

		// With a fixed request code and FLAG_UPDATE_CURRENT, a later play mission reuses the same
		// PendingIntent and replaces its idx and package extras.
		int requestCode = 10;

		PendingIntent pintent = PendingIntent.getBroadcast(SpecialDetailActivity.this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Uses the time since boot, which wakes the device and is not affected by changes to the
		// wall clock. For example, 300000 ms fires five minutes after this call.
		long triggerAtMillis = SystemClock.elapsedRealtime() + milli;

		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, pintent);
		
		finish();
	}

	// Forwards results to the current Facebook callback manager, the like helper and the image
	// viewer, which can update the pager's position.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Null until a Facebook login or share has been started.
		if(callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		FacebookHelper.onActivityResult(requestCode, resultCode, data);

		ImageActivity.onActivityResult(requestCode, resultCode, data, pager);
	}

	// Number of images kept by initContents. It is not reset, so a second call to initContents
	// would add to it.
	private int Arrcount = 0;
	// Indicator dots in page order; setCurrentIndecator highlights one of them and onDestroy
	// clears them.
	private ArrayList<ImageView> numArr = new ArrayList<ImageView>();

	// Highlights only the dot for `index` by setting every dot off and then that one on.
	private void setCurrentIndecator(int index) {
		if(numArr == null) return;
		// Ignores indexes past the last dot; before any dots exist, every index is ignored.
		if(numArr.size() <= index) return;
		
		for(int i=0; i < numArr.size(); i++){
			numArr.get(i).setBackgroundResource(R.drawable.img_off);
		}

		numArr.get(index).setBackgroundResource(R.drawable.img_on);
	}

	// Handles the board button, both video views and both coupon buttons.
	@Override
	public void onClick(View v) {
		// Read before the switch, so it reflects the coupon held at the moment of the tap.
		boolean hasCoupon = !TextUtils.isEmpty(mData.coupon);
		switch(v.getId()){
		case R.id.mobi_gg :
			if(TextUtils.isEmpty(mData.bcode)) {
				Toast.makeText(v.getContext(), getString(R.string.prepairing), Toast.LENGTH_SHORT).show();
			} else {
				MobiUtil.open(this, "http://m.couponhub.example/bbs/list.php?bcode=" + mData.bcode);
				if(AppConfig.DEBUG) Log.e("LOGIN", "http://m.couponhub.example/bbs/list.php?bcode=" + mData.bcode);
			}

			break;
		case R.id.youtube:
		case R.id.playIcon:
			 MobiUtil.open(this, "https://youtu.be/" + mData.movie);
			break;
		case R.id.info_copyCouponButton:
			// Without a coupon, a request is started before the copy dialog opens with the current
			// value of mData.coupon.
			if(! hasCoupon) getCoupon();
			
			CopyDialog dialog = new CopyDialog(this, mData.coupon);
			dialog.show();
			break;
		case R.id.info_couponBackground:
			// Once a coupon is held, tapping the coupon area does nothing more; copying goes
			// through the copy button.
			if(hasCoupon) return;
			
			getCoupon();
			break;
		}

	}

	// Requests the coupon from the server, saves it or marks stock as gone, and redraws the coupon
	// area.
	private void getCoupon() {
		new SingleTask<Object, Void, Bundle>(this, true) {
			@Override
			protected Bundle doInBackground(Object... params) {
				return new SpecialDB(getApplicationContext()).getSpecialCoupon(mData.idx);
			}

			@Override
			protected void onPostExecute(Bundle data) {
				super.onPostExecute(data);

				ResponseHelper
					.with(SpecialDetailActivity.this)
					.completed(new OnSuccessedListener() {
						@Override
						public void onSuccessed(Context context, int requestCode, Bundle data) {
							String coupon = data.getString("data");
							// The text "NULL" in the response means no coupons are left, so
							// coup_empty is set and the copy button stays hidden.
							if(coupon != null && coupon.equals("NULL")){
								mData.coup_empty = 1;
							} else {
								mData.coupon = coupon;

								findViewById(R.id.info_copyCouponButton).setVisibility(View.VISIBLE);
							}

							// Passing true is allowed because a coupon can only be requested once
							// missions are done; initCoupon then shows the coupon or the sold-out
							// text.
							initCoupon(true);
						}
					})
					.execute(data);
			}
		}.execute();
	}

	// Clears the dot and main image bitmaps before teardown; any exception is caught so that
	// super.onDestroy still runs.
	@Override
	protected void onDestroy() {
		try {
			for (int i=0; i<numArr.size(); i++)
			{
				numArr.get(i).setImageBitmap(null);
			}

			numArr.removeAll(numArr);
			numArr.clear();

			ImageView mainImage = (ImageView) findViewById(R.id.imageView1);
			mainImage.setImageBitmap(null);
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	// Every exit returns the current mData with RESULT_OK, so the caller sees mission and coupon
	// changes even after early exits such as the download and play missions.
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("data", mData);
		setResult(Activity.RESULT_OK, data);

		super.finish();
	}

	// Opens the detail page for an event key, with a result expected under request code 8375.
	public static void start(Activity activity, String idx) {
		Intent intent = new Intent(activity, SpecialDetailActivity.class);
		intent.putExtra("idx", idx);
		activity.startActivityForResult(intent, 8375);
	}

	// Uses the default callback, which updates mData.missions and redraws the slots.
	private void updateMission(final String missionType, final String res) {
		updateMission(missionType, res, null);
	}
	// Sends the mission result to the server. A custom listener fully replaces the default local
	// update, and the slots are not redrawn.
	private void updateMission(final String missionType, final String res, OnSuccessedListener listener) {
		SpecialData.updateMission(this, missionType, mData.idx, res, listener == null ? new OnSuccessedListener() {
			@Override
			public void onSuccessed(Context context, int requestCode, Bundle data) {
				// Creates the mission table and the mission entry when they are missing, so the
				// first update for a type works.
				if(mData.missions == null) {
					mData.missions = new Hashtable<String, MissionData>();
				}

				MissionData mission = mData.missions.get(missionType);
				if(mission == null) {
					mission = new MissionData();
					mission.missionType = missionType;

					mData.missions.put(mission.missionType, mission);

					mission = mData.missions.get(mission.missionType);
				}

				// Each visit adds 1 to the count and closes visiting until the next load. The
				// mission completes when the count equals the required visits: with 5 required,
				// the fifth visit completes it.
				if(missionType.equals("visit")) {
					mission.visitCount++;
					if(mission.visitCount == mData.missionVisitCount) {
						mission.complete = true;
					}

					mission.visitable = false;
				} else {
					// For every other type, "1" means complete and any other result, such as "0"
					// for started, leaves it incomplete.
					mission.complete = (res.equals("1") ? true : false);
				}

				mData.missions.put(missionType, mission);

				// Redraws every slot and the coupon state from the updated mData.
				initMissions();
			}
		} : listener);
	}
}
