/*
 * Shows one special coupon event and lets the user complete its missions to earn the coupon.
 * onCreate reads the passed record and sets up the views, then reloads the full record and a
 * bundle of message overrides off the main thread. When that load finishes, initContents fills the
 * screenshots pager with dot indicators, the video thumbnail and the text, then calls
 * initMissions. initMissions places up to seven mission kinds into three numbered slots and
 * finishes with initCoupon, which picks the coupon pane's state from how many missions are
 * complete. Each mission reports to the server through a MissionTask; on success the returned
 * status is merged into mData.missions and initMissions rebuilds the rows and the coupon pane. At
 * most one server task runs at a time through the shared singleTask field, and finish always
 * pushes the current mData to SpecialCouponActivity.changeState.
 */
package com.ha.mobi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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
import com.ha.mobi.adapter.GameInfoPagerAdapter;
import com.ha.mobi.board.util.ProgressDialogTask;
import com.ha.mobi.customview.ScalableLayout;
import com.ha.mobi.data.DBResultData;
import com.ha.mobi.data.GameData;
import com.ha.mobi.data.MissionData;
import com.ha.mobi.data.MobiData;
import com.ha.mobi.data.SpecialCouponData;
import com.ha.mobi.db.CouponDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.dialog.ConfirmListener;
import com.ha.mobi.dialog.CopyDialog;
import com.ha.mobi.dialog.MobiDialog;
import com.ha.mobi.dialog.RunningAppPermissionDialog;
import com.ha.mobi.receiver.GamePlayCheckReceiver;
import com.ha.mobi.receiver.WindowChangeDetectingAccessibility;
import com.ha.mobi.util.FacebookHelper;
import com.ha.mobi.util.LocalDBManager;
import com.ha.mobi.util.MissionTask;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.PreferenceUtil;
import com.ha.mobi.util.RunningAppCheckUtil;
import com.ha.mobi.util.TextUtil;
import com.ha.mobi.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 쿠폰 입수 미션 수행 페이지
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class SpecialCouponDetailActivity extends Activity implements OnClickListener {

  public static final int URL = 1;

  // Starts as the record passed in the intent, from which only idx and isReleased are used, and is
  // replaced by the full record the background load returns. Mission callbacks and getCoupon then
  // change it in place, so the data finish reports reflects the latest state.
  private SpecialCouponData mData;
  // Server-provided text overrides keyed by name, filled during the initial load. Each mission
  // flow reads one key from it and uses its built-in default text when that key is empty.
  private Bundle specialCouponBundle;

  private ViewPager pager;

  private GameInfoPagerAdapter adapter;
  private TextView gameNameText;
  private TextView devText;
  private TextView gameIntroText;

  //획득한 쿠폰
  private TextView info_coupontext;
  private TextView benefitText;

  private static final String TAG = "SpecialCouponDetailActivity";

  // Each dot takes onoffsize plus onoffdiff, which is 22 + 12 = 34 scale units, and initContents
  // uses that sum to centre the row.
  private static int onoffsize = 22;
  private static int onoffdiff = 12; // On/Off간 간격

  private ImageView youtube;
  private View youtubeLayer;
  private View youtubeProgress;
  private View playIcon;

  // One indicator dot per screenshot, in pager order; setCurrentIndecator lights the dot whose
  // index matches the selected page.
  private ArrayList<ImageView> numArr = new ArrayList<ImageView>();
  // Number of leading non-empty image names in mData.img. Counting stops at the first empty entry,
  // and the field is never reset, so it relies on initContents running only once.
  int Arrcount = 0;

  private Handler handler = new Handler();

  // The view setup in init runs first so that every view reference exists by the time the
  // background load's onPostExecute calls initContents.
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_special_coupon_detail);

    MobiUtil.initStrictMode();

    Intent i = getIntent();
    // The launching intent must carry a SpecialCouponData under "data"; without it getExtras or
    // the cast fails here before anything is shown.
    mData = (SpecialCouponData) i.getExtras().getSerializable("data");
    Log.d(TAG, "idx : " + mData.idx);

    init();

	  MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(this, null, null, "데이터를 불러오는 중입니다.") {

		  @Override
		  protected String doInBackground(Void... params) {
			  // Replaces the passed record with the server copy for the same idx; an empty idx in
			  // the result is treated as a failed load in onPostExecute.
			  mData = new CouponDB(getContext()).getSpecialCouponData(mData.idx);

			  // The message is kept in an application-wide static, so it is fetched only while
			  // that static is still null, at most once per process while it holds a value.
			  if (MobiApplication.FACEBOOK_LIKE_MISSION_INFO_MSG == null) {
				  // 페이스북 좋아요 미션 정보 데이터 받아오기
				  MobiApplication.FACEBOOK_LIKE_MISSION_INFO_MSG = new PublicDB(SpecialCouponDetailActivity.this.getApplicationContext()).getString("facebook_like_mission_info_msg");
			  }

			  // Loaded here, before any mission can be tapped, because the download and play flows
			  // read specialCouponBundle without loading it themselves.
			  specialCouponBundle = new PublicDB(getContext()).getBundle("special_coupon_detail_activity");
			  return null;
		  }

		  @Override
		  protected void onPostExecute(String result) {
			  // On a failed load the notice is shown on the main tab activity when it exists,
			  // because this activity is finishing and cannot host the dialog.
			  if (TextUtils.isEmpty(mData.idx)) {
				  // 데이터 수신 실패시
				  if (MainTabActivity.instance != null) {
					  MobiUtil.showDialog(MainTabActivity.instance, "비정상적인 접근입니다.");
				  }
				  finish();
			  } else {
				  initContents();
			  }
			  super.onPostExecute(result);
		  }
	  });

  }

  private void init() {

    pager = (ViewPager) findViewById(R.id.imageViewPager);
    // Keeps three pages on each side of the current one alive, so swiping back and forth does not
    // reload images that were already shown.
    pager.setOffscreenPageLimit(3);
    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageSelected(int i) {
        // Keeps the dot row in step with swipes; the first dot is lit separately in initContents.
        setCurrentIndecator(i);
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });

    gameNameText = (TextView) findViewById(R.id.Gamename);
    devText = (TextView) findViewById(R.id.DevText);
    gameIntroText = (TextView) findViewById(R.id.GameIntro);
    info_coupontext = (TextView) findViewById(R.id.info_coupontext);
    benefitText = (TextView) findViewById(R.id.benefitContents);

    Button mobi_gg = (Button) findViewById(R.id.mobi_gg);
    MobiUtil.setTouchEffect(mobi_gg);
    mobi_gg.setOnClickListener(this);

    // For an unreleased game the community button is hidden and the name, developer and benefit
    // texts are each widened by 140 scale units into the space it leaves.
    if (!mData.isReleased) {
      mobi_gg.setVisibility(View.GONE);
      ScalableLayout titlePane = (ScalableLayout) findViewById(R.id.titlePane);
      ScalableLayout.LayoutParams lp;
      lp = titlePane.getChildLayoutParams(gameNameText);
      titlePane.moveChildView(gameNameText, lp.getScale_Left(), lp.getScale_Top(), lp.getScale_Width() + 140.0F, lp.getScale_Height());
      lp = titlePane.getChildLayoutParams(devText);
      titlePane.moveChildView(devText, lp.getScale_Left(), lp.getScale_Top(), lp.getScale_Width() + 140.0F, lp.getScale_Height());
      lp = titlePane.getChildLayoutParams(benefitText);
      titlePane.moveChildView(benefitText, lp.getScale_Left(), lp.getScale_Top(), lp.getScale_Width() + 140.0F, lp.getScale_Height());
    }

    youtube = (ImageView)findViewById(R.id.youtube);
    youtube.setOnClickListener(this);

    youtubeLayer = findViewById(R.id.youtubeLayer);
    // The video layer starts visible with its spinner, and the play icon stays hidden until a
    // thumbnail actually loads. The thumbnail listeners in initContents flip these, or hide the
    // whole layer if nothing loads.
    youtubeLayer.setVisibility(View.VISIBLE);
    youtubeProgress = findViewById(R.id.youtubeProgress);
    youtubeProgress.setVisibility(View.VISIBLE);

    playIcon = findViewById(R.id.playIcon);
    playIcon.setVisibility(View.GONE);
    playIcon.setOnClickListener(this);
  }

  // Runs once, after the full record has loaded. It fills the static content, queues the
  // mission-info and video work for after layout, and ends by building the missions.
  public void initContents() {

    ImageView eventTypeIcon = (ImageView) findViewById(R.id.eventTypeIcon);
    // An event_type of 0 gets the registration icon; any other value gets the coupon icon.
    if (mData.event_type == 0) {
      eventTypeIcon.setImageResource(R.drawable.icon_reg);
    }
    else {
      eventTypeIcon.setImageResource(R.drawable.icon_coupon);
    }

    ArrayList<String> imgLinkList = new ArrayList<String>();
    // Only the leading run of non-empty names becomes pages. For example, {"a","b","","c"} gives
    // two pages and Arrcount 2, and "c" is never shown.
    for (int i = 0; i < mData.img.length; i++) {
      if (!TextUtils.isEmpty(mData.img[i])) {
        imgLinkList.add(mData.img[i]);
        Arrcount++;
      }
      else {
        break;
      }
    }

    adapter = new GameInfoPagerAdapter(this, imgLinkList);
    adapter.setProgressVisible(false);
    adapter.setScaleType(ScaleType.FIT_CENTER);
    // A tap opens the full-screen viewer with every image as an absolute address, collected with
    // the same stop-at-first-empty rule, plus the index of the tapped page so the viewer starts
    // there.
    adapter.setImageClickListener(new MobiUtil.OnImageClickListener() {
      @Override
      public void onImageClick(int page) {
        Intent intent = new Intent(SpecialCouponDetailActivity.this, ImageActivity.class);
        JSONArray arr = new JSONArray();
        for (int i = 0; i < mData.img.length; i++) {
          if (!TextUtils.isEmpty(mData.img[i])) {
            arr.put("http://appdata.coupon-app.example/event/mobi/" + mData.img[i]);
          }
          else {
            break;
          }
        }
        intent.putExtra("images", arr.toString());
        intent.putExtra("page", page);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    });
    pager.setAdapter(adapter);

    gameNameText.setText(mData.game_name);
    devText.setText(mData.game_dev);

    ViewUtil.enableHyperlink(gameIntroText);
    gameIntroText.setText(MobiUtil.fromHtmlWithImage(this, mData.game_intro, gameIntroText));

    TextUtil.toDate(mData.coup_end, "yyyy-MM-dd");

    // With no screenshots, no dots are built and the icon image is not loaded either, because both
    // steps sit inside this check.
    if (Arrcount != 0) {

      int onoff = onoffsize + onoffdiff;
      ScalableLayout flip_sl = (ScalableLayout) findViewById(R.id.flip_sl);
      // Centres the row on x = 360. For example, 3 images give 3 * 34 = 102 and startX = 360 - 51
      // = 309, so 17-unit dots go at 309, 343 and 377 on the row at y 421.
      int startX = 360 - ((Arrcount * onoff) / 2);
      for (int n = 0; n < Arrcount; n++) {

        ImageView onoffimg = new ImageView(this);
        onoffimg.setBackgroundResource(R.drawable.img_off);
        flip_sl.addView(onoffimg, startX, 421, 17, 17);
        startX += onoff;
        numArr.add(onoffimg);
      }

      // Lights the first dot because the pager opens on page 0 and onPageSelected does not fire
      // for that initial page.
      setCurrentIndecator(0);

      ImageView imgView = (ImageView) findViewById(R.id.imageView1);
      imgView.setScaleType(ScaleType.FIT_XY);


      // 이미지 바인딩 하기
      Glide.with(getApplicationContext())
          .load("http://appdata.coupon-app.example/event/mobi/" + mData.icon_img)
          .into(imgView);
    }

    benefitText.setText(mData.game_benefit);

    //하단 캡쳐 설명
    if (!TextUtils.isEmpty(MobiApplication.SPECIAL_COUPON_INFO_MSG)) {
      // The capture-info pane stays hidden unless the app-wide message is non-empty.
      findViewById(R.id.special_coupon_info_pane).setVisibility(View.VISIBLE);
      ((TextView) findViewById(R.id.special_coupon_info)).setText(MobiApplication.SPECIAL_COUPON_INFO_MSG);
    }

    //이용미션
    final View info = findViewById(R.id.play_mission_info_pane);
    // Deferred with post so that it runs after the first layout pass. The play-mission info pane
    // is always detached and is put back at index 2 of the root only when a play mission occupies
    // a slot and its message is set.
    info.post(new Runnable() {
      @Override
      public void run() {
        LinearLayout root = (LinearLayout)findViewById(R.id.rootView);
        root.removeView(info);
        if (mData.missionPlaySeq != 0 && !TextUtils.isEmpty(MobiApplication.PLAY_MISSION_INFO_MSG)) {
          root.addView(info, 2);
          ((TextView) findViewById(R.id.play_mission_info)).setText(MobiApplication.PLAY_MISSION_INFO_MSG);
        }

        // Thumbnail fallback chain: the event's own thumbnail first, then the video service's
        // medium-quality still built from the movie id. If both fail, the layer is hidden; if
        // either succeeds, the spinner goes away and the play icon appears. Returning false lets
        // Glide go on to put the result or error into the target as usual.
        if (!TextUtils.isEmpty(mData.movie) && !TextUtils.isEmpty(mData.youtubeThumbnail)) {

          Glide.with(SpecialCouponDetailActivity.this)
              .load(mData.youtubeThumbnail)
              .fitCenter()
              .listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                  Glide.with(SpecialCouponDetailActivity.this)
                      .load("http://img.youtube.com/vi/"+ mData.movie +"/mqdefault.jpg")
                      .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                          youtubeLayer.setVisibility(View.GONE);
                          return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                          youtubeProgress.setVisibility(View.GONE);
                          playIcon.setVisibility(View.VISIBLE);
                          return false;
                        }
                      })
                      .fitCenter()
                      .into(youtube);
                  return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                  youtubeProgress.setVisibility(View.GONE);
                  playIcon.setVisibility(View.VISIBLE);
                  return false;
                }
              })
              .into(youtube);

        }
        else {
          // Without both a movie id and a thumbnail address the video layer is removed entirely.
          youtubeLayer.setVisibility(View.GONE);
        }
      }

    });

    // Builds the missions last, after the static content, because initMissions ends in initCoupon,
    // which needs info_coupontext to exist.
    initMissions();
  }

  // These arrays are indexed by mission sequence. Slots 1 to 3 hold the three on-screen rows and
  // slot 0 is always null, so a missionSeq value can be used as the index directly.
  TextView[] missionTitles = new TextView[4];
  View[] missionBackground = new View[4];
  Button[] missionTexts = new Button[4];
  TextView[] missionMarks = new TextView[4];
  ViewGroup[] missionBlanks = new ViewGroup[4];
  ScalableLayout[] missionLayers = new ScalableLayout[4];

  // The number of mission rows on screen. initMissions subtracts the blank rows from it to get how
  // many completions unlock the coupon.
  private static final int MISSION_COUNT_MAX = 3;

  // Counts the completed missions found by initMission; initMissions resets it before each rebuild
  // so repeated calls never count twice.
  private int missionCompleteCount = 0;

  // Rebuilds every mission row from mData and is called again after each successful mission
  // report. Each kind goes into the slot given by its Seq field, and a Seq of 0 means that kind is
  // not offered; if two kinds share a slot, the later call overwrites the earlier one's title and
  // listener.
  private void initMissions() {

    missionCompleteCount = 0;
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

    initMission(mData.missionAdvanceRegistrationSeq, "parti", "사전등록 참여", mData.missionAdvanceRegistrationInfo,
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            missionAdvanceRegistration(mData.missionAdvanceRegistrationResIdx);
          }
        });

    initMission(mData.missionFacebookSeq, "facebook", "페이스북 공유", mData.missionFacebookInfo,
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            missionFacebook(mData.missionFacebookUrl);
          }
        });

    initMission(mData.missionDownload1Seq, "down1", "게임다운로드", mData.missionDownload1Info,
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            missionGameDownload(mData.idx, mData.missionDownload1Url, mData.missionDownload1Type, true);
          }
        });

    initMission(mData.missionDownload2Seq, "down2", "게임다운로드", mData.missionDownload2Info,
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            missionGameDownload(mData.idx, mData.missionDownload2Url, mData.missionDownload2Type, false);
          }
        });

    initMission(mData.missionPlaySeq, "play", "게임 플레이", mData.missionPlayInfo,
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            missionGamePlay(mData.idx, mData.missionPlayUrl, mData.missionPlayType, mData.missionPlayMinute);
          }
        });

    initMission(mData.missionVisitSeq, "visit", "출석체크", mData.missionVisitInfo,
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            missionVisit();
          }
        });


    // The like mission gets an empty description because initMission replaces its button text with
    // a downloaded image.
    initMission(mData.missionLikeSeq, "like", "페이스북 좋아요", "",
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            missionFacebookLike(mData.missionLikeUrl);
          }
        });


    // Any slot whose title is still empty after all seven kinds were tried is blanked out and
    // counted as empty.
    int emptyCount = 0;
    for (int i = 0; i < missionTitles.length; i++) {

      // Index 0 is skipped because that slot is always null.
      if (i != 0 && TextUtils.isEmpty(missionTitles[i].getText())) {
        emptyCount++;
        initBlankMission(i);
      }
    }

    // The coupon unlocks when completions reach the number of rows actually used. For example,
    // with one blank slot the threshold is 3 - 1 = 2, and with all three slots used it is 3.
    initCoupon(missionCompleteCount >= (MISSION_COUNT_MAX - emptyCount));
  }

  // Disables the row's button, clears its title and shows the blank overlay, so the row cannot be
  // tapped.
  private void initBlankMission(int seq) {
    missionTexts[seq].setEnabled(false);
    missionTitles[seq].setText("");
    missionBlanks[seq].setVisibility(View.VISIBLE);
  }

  // Picks one coupon-pane state in this priority order: coupon already issued, participation
  // restricted, coupons sold out, missions incomplete, coupon list not yet uploaded, then ready to
  // issue. It runs again after every mission and after issuing, which is why the listeners are
  // cleared first.
  private void initCoupon(boolean allMissionComplete) {

    final ScalableLayout couponPane = (ScalableLayout) findViewById(R.id.info_item);
    ImageButton couponBackground = (ImageButton) findViewById(R.id.info_couponBackground);
    ImageButton copyCouponButton = (ImageButton) findViewById(R.id.info_copyCouponButton);
    MobiUtil.setTouchEffect(couponBackground);
    MobiUtil.setTouchEffect(copyCouponButton);

    couponPane.setVisibility(View.VISIBLE);

    // Clearing both listeners first keeps a handler left over from an earlier state from surviving
    // into the new one.
    couponBackground.setOnClickListener(null);
    copyCouponButton.setOnClickListener(null);

    copyCouponButton.setVisibility(View.GONE);

    if (!TextUtils.isEmpty(mData.coupon)) {
      //쿠폰있을 때.
      info_coupontext.setText(ViewUtil.fromHtmlWithImage(this, mData.coupon, info_coupontext));
      // Both taps go to onClick, which skips the server request because the coupon is already
      // present and, for the copy button, opens the copy dialog.
      couponBackground.setOnClickListener(this);
      copyCouponButton.setOnClickListener(this);

      copyCouponButton.setVisibility(View.VISIBLE);
    }
    else if (!TextUtils.isEmpty(mData.restrictMsg)) {
      //쿠폰없는데 참여 제한 메시지가 있음
      info_coupontext.setText("미션 완료 후 터치 시 발급됩니다.");
      // A restricted user sees the usual prompt, but tapping only shows the server's restriction
      // message and never requests a coupon.
      View.OnClickListener l = new OnClickListener() {
        @Override
        public void onClick(View view) {
          MobiUtil.showDialog(SpecialCouponDetailActivity.this, mData.restrictMsg);
        }
      };

      couponBackground.setOnClickListener(l);
      copyCouponButton.setOnClickListener(l);
    }
    else if (mData.coup_empty == 1) {
      //쿠폰이 소진되었습니다.
      info_coupontext.setText("쿠폰이 소진되었습니다.");
    }
    else if (!allMissionComplete) {
      //미션이 다 완료되지 않았을 때.
      info_coupontext.setText("미션 완료 후 터치 시 발급됩니다.");
      // With missions still open, a tap only shows a toast asking the user to finish the missions
      // first.
      View.OnClickListener l = new OnClickListener() {
        @Override
        public void onClick(View view) {
          Toast.makeText(SpecialCouponDetailActivity.this, "먼저 미션을 완료해주세요.", Toast.LENGTH_SHORT).show();
        }
      };

      couponBackground.setOnClickListener(l);
      copyCouponButton.setOnClickListener(l);
    }
    else if (TextUtils.isEmpty(mData.coup_xls)) {
      //아직 엑셀업로드가 안 됨.
      info_coupontext.setText("쿠폰 준비 중입니다.");
      // Without an uploaded coupon list both views stay inert, so no request can be made.
      couponBackground.setOnClickListener(null);
      copyCouponButton.setOnClickListener(null);
    }
    else {
      //미션은 다 완료. 쿠폰얻으러 가는 중.
      info_coupontext.setText("미션 완료 후 터치 시 발급됩니다.");
      // This is the only state in which a tap reaches getCoupon: onClick requests a coupon because
      // mData.coupon is empty.
      couponBackground.setOnClickListener(this);
      copyCouponButton.setOnClickListener(this);
    }

  }

  // Fills one mission row, picks its click behaviour (sold out, restricted, or the mission's own
  // action) and then overlays its stored status from mData.missions. missionSeq must be 0 or 1 to
  // 3 to match the array slots.
  private void initMission(int missionSeq, String missionType, String missionName, String missionInfo, OnClickListener clickListener) {

    Log.e(TAG, "initMission");

    // A sequence of 0 leaves every slot untouched, so the kind simply does not appear on screen.
    if (missionSeq == 0) {
      // not used
      Log.e(TAG, "[initMission] missionSeq == 0");
      return;
    }

    Button text = missionTexts[missionSeq];
    View background = missionBackground[missionSeq];
    TextView title = missionTitles[missionSeq];
    TextView mark = missionMarks[missionSeq];
    ScalableLayout layer = missionLayers[missionSeq];

    title.setText(missionName);
    background.setBackgroundResource(R.drawable.mission_contents_default);
    mark.setBackgroundResource(R.drawable.special_mk06);
    mark.setText("");
    text.setText(MobiUtil.fromHtml(missionInfo));

    // When the coupons are sold out, the row only shows a dialog, but execution continues so
    // completed missions still get their mark and are counted.
    if (mData.coup_empty == 1) {
      // 쿠폰 소진
      Log.e(TAG, "[initMission] mData.coup_empty == 1");
      text.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          MobiUtil.showDialog(SpecialCouponDetailActivity.this, "쿠폰이 소진되어 참여하실 수 없습니다.");
        }
      });
    }
    else if (!TextUtils.isEmpty(mData.restrictMsg)) {
      // 참여 제한
      Log.e(TAG, "[initMission] !TextUtils.isEmpty(mData.restrictMsg)");
      text.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          MobiUtil.showDialog(SpecialCouponDetailActivity.this, mData.restrictMsg);
        }
      });
	    // The restriction branch returns early, so for a restricted user no completion mark is
	    // drawn and missionCompleteCount stays unchanged for this row.
	    return;
    }
    else {
      // The like button's background is replaced by a remote image. The current-time query
      // parameter gives a new address on every call so that a cached copy is not reused, and the
      // local drawable is used when the address is missing or the load fails.
      if ("like".equals(missionType)) {
        text.setBackgroundResource(R.drawable.special_mk_fb_like2);
        Glide.with(this)
            .load("http://appdata.coupon-app.example/event/mobi/facebook_like.png?ver=" + System.currentTimeMillis())
            .fallback(ContextCompat.getDrawable(this, R.drawable.special_mk_fb_like2))
            .error(ContextCompat.getDrawable(this, R.drawable.special_mk_fb_like2))
            .into(new SimpleTarget<GlideDrawable>(500, 500) {

              @Override
              public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                ViewUtil.setBackgroundDrawable(text, resource);
              }
            });
        text.setText("");
      }
      Log.e(TAG, "[initMission] text.setOnClickListener(clickListener);");
      text.setOnClickListener(clickListener);
    }

    // mission status is looked up by the kind string passed in, which for this screen is one of
    // parti, facebook, down1, down2, play, visit or like.
    if (mData.missions != null) {

      MissionData mission = mData.missions.get(missionType);

      if (mission != null) {
        // A completed mission hides and disables its button, greys the row and adds one to the
        // count that initCoupon compares with the threshold.
        if (mission.complete) {
          // 미션 완료
          mark.setBackgroundResource(R.drawable.special_mkok);
          text.setText("");
          text.setVisibility(View.GONE);
          text.setEnabled(false);
          background.setBackgroundResource(R.drawable.mission_contents_disable);
          background.invalidate();
          missionCompleteCount++;
          Log.i(TAG, "mission ["+ missionSeq +"] complete");
        }
        else if ("visit".equals(missionType)) {
          // 출석체크
          mark.setBackgroundResource(R.drawable.special_mk00);
          // Shows visit progress as visits made over visits required, for example "2/5".
          mark.setText(mission.visitCount + "/" + mData.missionVisitCount); //TODO. xml 에 R string으로
          text.setText("");

          // When the server says today's visit is used up, the row's action is replaced with a
          // toast asking the user to come back tomorrow.
          if (!mission.visitable) {
            // 이미 출석체크함.
            Log.e(TAG, "[initMission] if (!mission.visitable) { text.setOnClickListener(clickListener);");
            text.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                Toast.makeText(SpecialCouponDetailActivity.this, "이미 출석체크를 하셨습니다.\n내일 다시 참여해주세요.", Toast.LENGTH_SHORT).show();
              }
            });
            Log.i(TAG, "visit disable ["+ missionSeq +"]");
          }
        }
      }
    }
  }

  /** 출석 체크 */
  private void missionVisit() {
    // Sent through executeSingleTask, so a second tap while a request is pending only shows the
    // busy toast. On success only the visit entry of mData.missions is replaced before the full
    // rebuild. singleTask is cleared whatever the result so that later actions are not blocked.
    executeSingleTask(new MissionTask(SpecialCouponDetailActivity.this, mData, "visit", "0", 1, new MissionTask.CompleteListener() {
      @Override
      public void onPlayMissionComplete(DBResultData result, SpecialCouponData status) {
        if (result.result) {
          mData.missions.put("visit", status.missions.get("visit"));
          initMissions();
        }
        singleTask = null;
      }
    }));
  }


  /** 페이스북 좋아요 미션 */
  private void missionFacebookLike(final String url) {
    // When an info message is configured it is shown first, and the like screen opens only after
    // the user confirms.
    if (!TextUtils.isEmpty(MobiApplication.FACEBOOK_LIKE_MISSION_INFO_MSG)) {
      MobiUtil.showDialog(this, null, MobiApplication.FACEBOOK_LIKE_MISSION_INFO_MSG, "확인", new MobiDialog.OnOkClickListener() {
        @Override
        public void onOkClick(Dialog dialog) {
          MobiUtil.dismiss(dialog);
          showFacebookLikeActivity(url);
        }
      });
    } else {
      showFacebookLikeActivity(url);
    }
  }

  /** 페이스북 공유 미션 */
  private void missionFacebook(final String url) {
    // Same pattern as the like mission: an optional info dialog, then the share dialog after it is
    // confirmed.
    if (!TextUtils.isEmpty(MobiApplication.FACEBOOK_MISSION_INFO_MSG)) {
	    MobiUtil.showDialog(this, null, MobiApplication.FACEBOOK_MISSION_INFO_MSG, "확인", new MobiDialog.OnOkClickListener() {
	      @Override
	      public void onOkClick(Dialog dialog) {
	        MobiUtil.dismiss(dialog);
	        showFacebookShareDialog(url);
	      }
	    });
    } else {
	    showFacebookShareDialog(url);
    }
  }

    private void doFacebookLike(final String url) {

        final Runnable likeTask = new Runnable() {
            @Override
            public void run() {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null) {
                    Toast.makeText(getApplicationContext(), "페이스북 로그인이 필요합니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                        "/"+ url, null, HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                FacebookRequestError error = response.getError();
                                if (error != null) {
                                    Toast.makeText(getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                    error.getException().printStackTrace();
                                    Log.d(TAG, "facebook error : " + error.getErrorUserTitle());
                                    Log.d(TAG, "facebook error : " + error.getErrorUserMessage());
                                }
                                else {
                                    JSONObject obj = response.getJSONObject();
                                    if (obj != null) {
                                        Log.i(TAG, "facebook json : "+ obj.toString());

                                        if (obj.has("og_object")) {
                                            String objectId = "";
                                            try {
                                                objectId = obj.getJSONObject("og_object").getString("id");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/"+ objectId +"/likes", null, HttpMethod.GET, new GraphRequest.Callback() {
                                                @Override
                                                public void onCompleted(GraphResponse response) {
                                                    FacebookRequestError error = response.getError();
                                                    if (error != null) {
                                                        Toast.makeText(getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                                        error.getException().printStackTrace();
                                                        Log.d(TAG, "facebook error : " + error.getErrorUserTitle());
                                                        Log.d(TAG, "facebook error : " + error.getErrorUserMessage());
                                                    }
                                                    else {
                                                        JSONObject obj = response.getJSONObject();
                                                        if (obj != null) {
                                                            Log.i(TAG, "facebook json : "+ obj.toString());
                                                        }
                                                        else {
                                                            Toast.makeText(getApplicationContext(), "페이스북 좋아요를 실패하였습니다.", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }
                                            });
                                            request.executeAsync();
                                        }
                                    }
                                    else {
                                        Toast.makeText(getApplicationContext(), "페이스북 좋아요를 실패하였습니다.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                request.executeAsync();
            }
        };

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            Log.e(TAG, "facebook access token null");
            loginFacebookAndRun(likeTask);
        } else {
            Log.i(TAG, "facebook access token exist");
            likeTask.run();
        }
    }

  // FacebookHelper runs the like flow; only its success callback reports the like mission, while
  // failure and cancel just show a toast.
  private void showFacebookLikeActivity(final String url) {

	  new FacebookHelper(this).showFacebookLikeActivity(url, new FacebookHelper.OnFacebookLikeListener() {
		  @Override
		  public void onSuccessed(Context context, boolean isNewLike) {
			      executeSingleTask(new MissionTask(SpecialCouponDetailActivity.this, mData, "like", "1", 1, new MissionTask.CompleteListener() {
				  @Override
                public void onPlayMissionComplete(DBResultData result, SpecialCouponData status) {
                        if (result.result) {
                            mData.missions.put("like", status.missions.get("like"));
                            initMissions();
                        }
                        singleTask = null;
                    }
                }));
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

  // Recreated for each share, and onActivityResult forwards results to whichever manager is
  // current, so it must be assigned before the dialog is shown.
  private CallbackManager callbackManager;
  private void loginFacebookAndRun(final Runnable runnable) {
      callbackManager = CallbackManager.Factory.create();

      LoginManager.getInstance().registerCallback(callbackManager,
              new FacebookCallback<LoginResult>() {
                  @Override
                  public void onSuccess(LoginResult loginResult) {
                      runnable.run();
                  }

                  @Override
                  public void onCancel() {
                      Toast.makeText(getApplicationContext(), "페이스북 로그인이 취소되었습니다.", Toast.LENGTH_SHORT).show();
                  }

                  @Override
                  public void onError(FacebookException exception) {
                      try {
                          Toast.makeText(getApplicationContext(), "페이스북 로그인 중 에러가 발생하였습니다.\n"+ exception.getMessage(), Toast.LENGTH_SHORT).show();
                      } catch (Exception e) {
                          Toast.makeText(getApplicationContext(), "페이스북 로그인 중 에러가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                      }
                  }
              });
      LoginManager.getInstance().logInWithReadPermissions(SpecialCouponDetailActivity.this, Arrays.asList("public_profile"));
  }

  // Shares a link to the given address titled with the game name. With setShouldFailOnDataError
  // set, invalid content goes to onError instead of being dropped silently.
  private void showFacebookShareDialog(final String url) {

      final ShareDialog share = new ShareDialog(SpecialCouponDetailActivity.this);
      share.setShouldFailOnDataError(true);

      callbackManager = CallbackManager.Factory.create();

      ShareLinkContent content = new ShareLinkContent.Builder()
              .setContentUrl(Uri.parse(url))
              .setContentTitle(mData.game_name)
              .build();
      // The four canShow calls only log which dialog modes are available; they do not affect which
      // mode show uses.
      Log.d(TAG, "facebook share Dialog can show : "+ share.canShow(content, ShareDialog.Mode.WEB));
      Log.d(TAG, "facebook share Dialog can show : "+ share.canShow(content, ShareDialog.Mode.AUTOMATIC));
      Log.d(TAG, "facebook share Dialog can show : "+ share.canShow(content, ShareDialog.Mode.NATIVE));
      Log.d(TAG, "facebook share Dialog can show : "+ share.canShow(content, ShareDialog.Mode.FEED));

      FacebookCallback<Sharer.Result> callBack = new FacebookCallback<Sharer.Result>() {
          @Override
          public void onSuccess(Sharer.Result result) {
              Log.i(TAG, "onSuccess");
              Log.d(TAG, "post id empty : "+ TextUtils.isEmpty(result.getPostId()));

              Toast.makeText(SpecialCouponDetailActivity.this, "공유하였습니다.", Toast.LENGTH_SHORT).show();


              // A successful share reports the facebook mission, and the returned status replaces
              // only that entry before the rows are rebuilt.
              executeSingleTask(new MissionTask(SpecialCouponDetailActivity.this, mData, "facebook", "1", 1, new MissionTask.CompleteListener() {
                  @Override
                  public void onPlayMissionComplete(DBResultData result, SpecialCouponData status) {
                      if (result.result) {
                          mData.missions.put("facebook", status.missions.get("facebook"));
                          initMissions();
                      }
                      singleTask = null;
                  }
              }));
          }

          @Override
          public void onCancel() {
              Log.i(TAG, "onCancel");
              Toast.makeText(SpecialCouponDetailActivity.this, "공유를 취소하였습니다.", Toast.LENGTH_SHORT).show();
          }

          @Override
          public void onError(FacebookException exception) {
              try {
                  Toast.makeText(SpecialCouponDetailActivity.this, "공유 중 오류가 발생하였습니다.\n"+ exception.getMessage(), Toast.LENGTH_SHORT).show();
              } catch (Exception e) {
                  Toast.makeText(SpecialCouponDetailActivity.this, "공유 중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
              }
          }
      };

      // The callback must be registered on the same manager that onActivityResult forwards to,
      // otherwise the share result is never delivered.
      share.registerCallback(callbackManager, callBack);
      share.show(content);
  }

  // Non-null while a mission or coupon request is in flight. Every completion path sets it back to
  // null; any path that did not would leave later taps stuck on the busy toast.
  private AsyncTask singleTask;

  /** 사전등록 */
  private void missionAdvanceRegistration(final String gameIdx) {

    // An empty registration target cannot be sent, so the mission is rejected with a toast before
    // any request.
    if (TextUtils.isEmpty(gameIdx)) {
      Toast.makeText(this, "비정상적인 미션입니다.", Toast.LENGTH_SHORT).show();
      return;
    }

    // Uses the same busy guard as executeSingleTask but assigns its own task directly and starts
    // it with plain execute rather than the parallel helper.
    if (singleTask != null) {
      Toast.makeText(this, "처리 중입니다...", Toast.LENGTH_SHORT).show();
    }
    else {
      singleTask = new AsyncTask<Void, Void, DBResultData>() {

        @Override
        protected DBResultData doInBackground(Void... params) {
          // The server call is also told whether the game's package is already recorded as
          // installed on this device.
          return new PublicDB(getApplicationContext()).tryAdvanceRegistration(
              gameIdx,
              LocalDBManager.getInstance(getApplicationContext()).isInstalledPackage(mData.pkgName));
        }

        @Override
        protected void onPostExecute(DBResultData result) {

          // 사전등록 성공시 게임 목록 업데이트
          if (result.result && MainTabActivity.instance != null && MainTabActivity.instance.gameDataList != null) {
            ArrayList<GameData> list = MainTabActivity.instance.gameDataList;
            for (int i = 0; i < list.size(); i++) {
              if (gameIdx.equals(list.get(i).idx)) {
                // 사전등록완료 업데이트
                MainTabActivity.instance.gameDataList.get(i).isJoined = true;
              }
            }
          }


          // The server's data text is shown as a toast and its msg as a dialog; a generic retry
          // dialog appears only when the call failed and carried no msg.
          if (!TextUtils.isEmpty(result.data)) {
            Toast.makeText(SpecialCouponDetailActivity.this, result.data, Toast.LENGTH_SHORT).show();
          }
          if (!TextUtils.isEmpty(result.msg)) {
            MobiUtil.showDialog(SpecialCouponDetailActivity.this, result.msg);
          }
          if (!result.result && TextUtils.isEmpty(result.msg)) {
            MobiUtil.showDialog(SpecialCouponDetailActivity.this, "오류가 발생했습니다.\n잠시후 다시 시도해주세요.");
          }

          // Cleared before the follow-up report on purpose, because executeSingleTask refuses to
          // start while singleTask is non-null.
          singleTask = null;
          if (result.result) {
            executeSingleTask(new MissionTask(SpecialCouponDetailActivity.this, mData, "parti", "1", 1, new MissionTask.CompleteListener() {
              @Override
              public void onPlayMissionComplete(DBResultData result, SpecialCouponData status) {
                if (result.result) {
                  mData.missions.put("parti", status.missions.get("parti"));
                  initMissions();
                }
                singleTask = null;
              }
            }));
          }
        }
      }.execute();
    }
  }

  /** 앱 설치하기 */
  private void missionGameDownload(final String specialCouponIdx, final String gameLink, final int downloadType, final boolean isOne) {

    // A mission without a store link or event idx is rejected at once, with the configured message
    // when one exists.
    if (TextUtils.isEmpty(gameLink) || TextUtils.isEmpty(specialCouponIdx)) {
      if (TextUtils.isEmpty(MobiApplication.PLAY_MISSION_NO_LINK_MSG)) {
        Toast.makeText(this, "비정상적인 미션입니다.", Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(this, MobiApplication.PLAY_MISSION_NO_LINK_MSG, Toast.LENGTH_SHORT).show();
      }
      return;
    }


    // The two download slots report under down1 and down2, chosen by isOne.
    String missionType = "down1";
    if (!isOne) {
      missionType = "down2";
    }
    final String fMissionType = missionType;


    // The package name parsed from the store link is what every install check below compares
    // against.
    final String packageName = MobiUtil.parseToPackageName(gameLink);

    if (TextUtils.isEmpty(packageName)) {
      // 올바르지 않은 마킷 링크이므로 패키지명을 파싱할 수 없음
      Toast.makeText(this, "해당 게임을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
      return;
    }

    // 재설치 or 설치되어 있지 않거나 체크미션에서 다운로드 버튼을 눌렀을 때
    final Runnable downloadAction = new Runnable() {
      @Override
      public void run() {
        // Saves the event idx and package under a per-slot preference key, then reports the
        // mission start, opens the store link and finishes. If the preference write fails, nothing
        // is reported and the link is not opened. The start report runs directly rather than
        // through singleTask, and with no listener.
        JSONObject object = new JSONObject();
        try {
          object.put("idx", specialCouponIdx);
          object.put("packageName", packageName);

          String key = "download_mission_1_json";
          if (!isOne) {
            key = "download_mission_2_json";
          }

          boolean result =
              PreferenceUtil.with(getApplicationContext()).put(key, object.toString());

          if (!result) {
            Toast.makeText(getApplicationContext(), "미션 참여 정보 저장 중 오류가 발생하였습니다.\n잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
          } else {
            new MissionTask(SpecialCouponDetailActivity.this, mData, fMissionType, "0", 0, null).execute();
            MobiUtil.openUrl(SpecialCouponDetailActivity.this, gameLink);
            finish();
          }
        } catch (JSONException e) {
          e.printStackTrace();
          Toast.makeText(getApplicationContext(), "미션 참여 중 오류가 발생하였습니다.\n잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
        }
      }
    };

    // downloadType picks the install rule. With 0, the local installed-package list is refreshed
    // off the main thread and the download is allowed only if the game is absent. With 1, an
    // installed game is credited at once; otherwise the user is sent to download. With 2, an
    // installed game blocks participation; otherwise the user is sent to download.
    switch (downloadType) {
      // 이전에 설치하지 않음
      case 0: {
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Void>() {
          Dialog dialog;

          @Override
          protected void onPreExecute() {
            super.onPreExecute();
            String msg = "설치 게임 확인 중입니다...";
            // specialCouponBundle is read without a null check, so this relies on the initial load
            // having completed, which it has once the mission rows can be tapped.
            String localDbInitMsg = specialCouponBundle.getString("local_db_init_msg");
            if (!TextUtils.isEmpty(localDbInitMsg)) {
              msg = localDbInitMsg;
            }
            dialog = MobiUtil.showProgressDialog(SpecialCouponDetailActivity.this, msg);
          }

          @Override
          protected Void doInBackground(Void... params) {
            // 강제로 local db를 최신화
            LocalDBManager.initInstalledPackageDBInForeground(getApplicationContext());
            return null;
          }

          @Override
          protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before the result is used, so any dialog that
            // follows is not stacked under it.
            MobiUtil.dismiss(dialog);

            // local db를 최신화 하였으나 설치가 안 되어 있는 경우
            if (!LocalDBManager.getInstance(getApplicationContext()).isInstalledPackage(getApplicationContext(), packageName)) {

              // 정상적인 진행. 설치를 하도록 함.
              downloadAction.run();

            } else {
              // 이전에 이 게임 설치한 적이 없다고 한 후에 그 기기에 설치되어 있으므로 참여 할 수 없음
              String msg = specialCouponBundle.getString("download_mission_preinstall_no_msg");
              if (TextUtils.isEmpty(msg)) {
                msg = "게임을 이미 설치하여 미션에 참여하실 수 없습니다.";
              }
              MobiUtil.showDialog(SpecialCouponDetailActivity.this, msg);
            }
          }
        });

        break;
      }
      // 이전에 설치한 적이 있음
      case 1: {

        // 설치되어 있음.
        // 서버에서 다운로드 미션 완료처리
        if (MobiUtil.isInstalled(this, packageName)) {
          // The same toast is shown whether the message comes from the bundle or from the built-in
          // default.
          String msg = specialCouponBundle.getString("download_mission_preinstall_ok_msg");
          if (TextUtils.isEmpty(msg)) {
            msg = "게임이 이미 설치되어 있습니다.";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
          }

          // Credits the already-installed game right away through singleTask, then rebuilds the
          // rows from the returned status.
          executeSingleTask(new MissionTask(SpecialCouponDetailActivity.this, mData, missionType, "1", 1, new MissionTask.CompleteListener() {
            @Override
            public void onPlayMissionComplete(DBResultData result, SpecialCouponData status) {
              if (result.result) {
                mData.missions.put(fMissionType, status.missions.get(fMissionType));
                initMissions();
              }
              singleTask = null;
            }
          }));

        } else {

          // 정상적인 진행. 재설치를 하도록 함.
          downloadAction.run();
        }

        break;
      }
      // 이전히 설치한 적이 있으나 다운로드 타입이 없음
      case 2: {

        // 설치되어 있음. 미션에 참여할 수 없음
        if (MobiUtil.isInstalled(this, packageName)) {

          String msg = specialCouponBundle.getString("download_mission_reinstall_ok_msg");
          if (TextUtils.isEmpty(msg)) {
            msg = "게임을 이미 설치하여 미션에 참여하실 수 없습니다.";
            MobiUtil.showDialog(this, msg);
          } else {
            MobiUtil.showDialog(this, msg);
          }
        } else {
          // 정상적인 진행. 재설치를 하도록 함.
          downloadAction.run();
        }

        break;
      }
    }

  }

  /** 이용미션 */
  private void missionGamePlay(final String specialCouponIdx, final String gameLink, final int downloadType, final int playMinute) {


    // The play mission also requires a non-zero number of minutes, since that value sets the alarm
    // delay.
    if (TextUtils.isEmpty(specialCouponIdx) || TextUtils.isEmpty(gameLink) || playMinute == 0) {
      if (TextUtils.isEmpty(MobiApplication.DOWNLOAD_MISSION_NO_LINK_MSG)) {
        Toast.makeText(this, "비정상적인 미션입니다.", Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(this, MobiApplication.DOWNLOAD_MISSION_NO_LINK_MSG, Toast.LENGTH_SHORT).show();
      }
      return;
    }


    final String packageName = MobiUtil.parseToPackageName(gameLink);

    if (TextUtils.isEmpty(packageName)) {
      // 올바르지 않은 마킷 링크이므로 패키지명을 파싱할 수 없음
      Toast.makeText(this, "해당 게임을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
      return;
    }


    // 재설치 or 설치되어 있지 않거나 체크 미션에서 다운로드 버튼을 눌렀을 때
    final Runnable downloadAction = new Runnable() {
      @Override
      public void run() {

        // Reports the play mission start in parallel, outside singleTask. Only on success does a
        // dialog appear whose OK opens the store link; on failure nothing is shown.
        MobiUtil.parallelExecuteAsyncTask(new MissionTask(SpecialCouponDetailActivity.this, mData, "play", "0", 1, new MissionTask.CompleteListener() {
          @Override
          public void onPlayMissionComplete(DBResultData fresult, SpecialCouponData status) {
            if (fresult.result) {
              MobiDialog dialog = MobiUtil.showDialog(SpecialCouponDetailActivity.this, MobiApplication.PLAY_MISSION__DOWNLOAD_INFO_MSG);
              dialog.setOnOkClickListener(new MobiDialog.OnOkClickListener() {
                @Override
                public void onOkClick(Dialog _dialog) {

                  MobiUtil.openUrl(SpecialCouponDetailActivity.this, gameLink);
                  MobiUtil.dismiss(_dialog);
                }
              });
            }
          }
        }));

      }
    };


    // 게임 플레이 로직
    final Runnable playAction = new Runnable() {
      @Override
      public void run() {

        // Starts the game directly when the accessibility service is active or no accessibility
        // message is configured; otherwise the user is first pointed to the accessibility
        // settings.
        String msg = specialCouponBundle.getString("accessibility_msg");

        // 접근성이 꺼져 있고 안내 메시지가 있으면 접근성 설정을 안내함
        if (WindowChangeDetectingAccessibility.isActivated() || TextUtils.isEmpty(msg)) {
          msg = specialCouponBundle.getString("play_mission_info_msg");
          if (TextUtils.isEmpty(msg)) {
            msg = "게임을 %s분 동안 플레이하시면 상단 알림을 통해 미션 완료 여부를 알려드립니다.\n하단의 '시작'버튼을 누르면 게임 실행과 함께 미션이 시작됩니다!";
          }
          // The first %s in the message takes the minute count; for example, 10 minutes gives
          // "10".
          MobiUtil.showConfirm(SpecialCouponDetailActivity.this, String.format(msg, playMinute), "시작", "취소", new ConfirmListener() {
            @Override
            public void onOk(int i, Object o) {


              try {

                // getLaunchIntentForPackage returns null when the package has no launch entry, and
                // the catch below then shows the error dialog instead of crashing.
                Intent gameIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(gameIntent);

                Intent intent = new Intent(SpecialCouponDetailActivity.this, GamePlayCheckReceiver.class);
                intent.setAction("ACTION.CHECK.GamePlay");

                intent.putExtra("idx", specialCouponIdx);
                intent.putExtra("url", gameLink);

                // Uses a fixed request code of 10 with FLAG_UPDATE_CURRENT, so starting another
                // play mission updates the same PendingIntent, and the alarm set below replaces
                // the one already pending.
                PendingIntent sender = PendingIntent.getBroadcast(SpecialCouponDetailActivity.this, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                long firstTime = SystemClock.elapsedRealtime();
                // Elapsed-realtime keeps counting while the device sleeps. For example, 15 minutes
                // adds 15 * 60 * 1000 = 900000 ms; the product is int arithmetic, which holds up
                // to about 35791 minutes.
                firstTime += playMinute * 60 * 1000;
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

                // The wakeup variant makes sure the check broadcast is delivered even if the
                // device is asleep when the time comes.
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, sender);

                Log.i(TAG, "play game alarm start, play Minute : " + playMinute);

                // Finishing here also runs finish's state push back to the list screen.
                finish();

              } catch (Exception e) {
                e.printStackTrace();
                MobiUtil.showDialog(SpecialCouponDetailActivity.this, "미션 참여 중 오류가 발생하였습니다.\n잠시 후에 다시 참여해주세요.");
              }

            }

            @Override
            public void onCancel(int i, Object o) {
            }
          }, 0, null);
        }
        else {
          MobiUtil.showConfirm(SpecialCouponDetailActivity.this, msg, new ConfirmListener() {
            @Override
            public void onOk(int requestCode, Object object) {
              // The settings action string is passed to MobiUtil.openUrl to open the system
              // accessibility settings.
              MobiUtil.openUrl(SpecialCouponDetailActivity.this, Settings.ACTION_ACCESSIBILITY_SETTINGS);
            }

            @Override
            public void onCancel(int requestCode, Object object) {

            }
          }, 0, null);
        }
      }
    };

    // Fetches the play mission record for this event before letting an already-installed user
    // play. An empty idx means the user cannot take part, and the message shown for that depends
    // on downloadType.
    final Runnable checkMissionAction = new Runnable() {
      @Override
      public void run() {

        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, MissionData>() {
          Dialog dialog;

          @Override
          protected void onPreExecute() {
            super.onPreExecute();

            String msg = specialCouponBundle.getString("mission_loading_msg");
            if (TextUtils.isEmpty(msg)) {
              msg = "미션 정보를 불러오는 중입니다.\n잠시만 기다려주세요.";
            }
            dialog = MobiUtil.showProgressDialog(SpecialCouponDetailActivity.this, msg);
          }

          @Override
          protected MissionData doInBackground(Void... params) {
            return new CouponDB(getApplicationContext()).getSpecialCouponMission(mData.idx, "play");
          }

          @Override
          protected void onPostExecute(MissionData result) {
            super.onPostExecute(result);

            MobiUtil.dismiss(dialog);

            // 미션 정보가 없음
            if (TextUtils.isEmpty(result.idx)) {

              String msg = null;
              if (downloadType == 0) {
                msg = specialCouponBundle.getString("play_mission_preinstall_no_msg");
              } else if (downloadType == 2) {
                msg = specialCouponBundle.getString("play_mission_reinstall_ok_msg");
              }
              if (TextUtils.isEmpty(msg)) {
                msg = "죄송합니다.\n이미 게임을 설치하신 회원은 참여하실 수 없습니다.";
                MobiUtil.showDialog(SpecialCouponDetailActivity.this, msg);
              } else {
                MobiUtil.showDialog(SpecialCouponDetailActivity.this, msg);
              }
            } else {
              // 미션 정보가 있음.

              // 두 번 이상 실패했고 권한이 없으면 권한 다이얼로그를 보여줌
              int failCount = PreferenceUtil.with(getApplicationContext()).getInt("game_play_fail_count", 0);
              if (failCount >= 2 && (!WindowChangeDetectingAccessibility.isActivated() || !RunningAppCheckUtil.checkUsageAccessPermission(SpecialCouponDetailActivity.this))) {
                RunningAppPermissionDialog.show(SpecialCouponDetailActivity.this, new MobiDialog.OnOkClickListener() {
                  @Override
                  public void onOkClick(Dialog dialog) {
                      playAction.run();
                  }
                });
              } else {
                playAction.run();
              }
            }
          }
        });
      }
    };

    // With 0 the local package list is refreshed, an absent game leads to download and a present
    // one to the mission check. With 1 an installed game goes straight to play and an absent one
    // to download. With 2 an installed game goes to the mission check and an absent one to
    // download.
    switch (downloadType) {
      // 설치한 적이 없음
      case 0: {

        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Void>() {
          Dialog dialog;

          @Override
          protected void onPreExecute() {
            super.onPreExecute();
            String msg = "설치 게임 확인 중입니다...";
            String localDbInitMsg = specialCouponBundle.getString("local_db_init_msg");
            if (!TextUtils.isEmpty(localDbInitMsg)) {
              msg = localDbInitMsg;
            }
            dialog = MobiUtil.showProgressDialog(SpecialCouponDetailActivity.this, msg);
          }

          @Override
          protected Void doInBackground(Void... params) {
            // 강제로 local db를 최신화
            LocalDBManager.initInstalledPackageDBInForeground(getApplicationContext());

            return null;
          }

          @Override
          protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            MobiUtil.dismiss(dialog);

            // local db를 최신화 하였더니 설치가 안되어 있는 경우
            if (!LocalDBManager.getInstance(getApplicationContext()).isInstalledPackage(getApplicationContext(), packageName)) {

              // 이전에 설치하지 않았다고 한 후 게임 설치를 안 했으므로 정상적으로 다운로드 하도록 함.
              downloadAction.run();

            } else {

              // 검사 미션 진행
              checkMissionAction.run();
            }
          }
        });

        break;
      }
      // 설치한 적이 있음
      case 1: {


        // 현재 설치되어 있음
        if (MobiUtil.isInstalled(this, packageName)) {

            // 두 번 이상 실패했고 권한이 없으면 권한 다이얼로그를 보여줌
            int failCount = PreferenceUtil.with(getApplicationContext()).getInt("game_play_fail_count", 0);
            // Same failure-count gate as in the mission check, applied directly because this case
            // skips the server lookup.
            if (failCount >= 2 && (!WindowChangeDetectingAccessibility.isActivated() || !RunningAppCheckUtil.checkUsageAccessPermission(this))) {
              RunningAppPermissionDialog.show(SpecialCouponDetailActivity.this, new MobiDialog.OnOkClickListener() {
                @Override
                public void onOkClick(Dialog dialog) {
                  playAction.run();
                }
              });
            } else {
              // 게임 플레이 미션 진행
              playAction.run();
            }

        } else {
          // 설치가 되어 있지 않으므로 다운로드 진행
          downloadAction.run();
        }
        break;
      }
      // 설치한 적이 있으나 다운로드 타입 없음
      case 2: {
        if (MobiUtil.isInstalled(this, packageName)) {

          // 검사 미션 진행
          checkMissionAction.run();
        } else {
          // 게임이 설치되어 있지 않음
          downloadAction.run();
        }
        break;
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Forwards results to the current share callback manager, if one has been created, and then to
    // FacebookHelper's static handler for the like flow.
    if (callbackManager != null)
      callbackManager.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
    
    FacebookHelper.onActivityResult(requestCode, resultCode, data);
  }

  @SuppressWarnings("deprecation")
  private void setCurrentIndecator(int cnt) {
    // An index at or past the number of dots is ignored. With no screenshots numArr is empty, so
    // every call simply returns.
    if (numArr == null || numArr.size() <= cnt)
      return;

    for (int i = 0; i < numArr.size(); i++) {
      // Turns every dot off, then lights the selected one; for example, 3 dots on page 1 give off,
      // on, off.
      numArr.get(i).setBackgroundResource(R.drawable.img_off);
    }
    numArr.get(cnt).setBackgroundResource(R.drawable.img_on);
  }

  // Adds each view's top offset while walking up the parent chain until it reaches the root view,
  // then subtracts the pager's vertical scroll. The view must be attached under its root, or the
  // walk runs out of parents before the loop can end.
  public int toViewRawY(View view) {
    View parentView = view.getRootView();
    int sumY = 0;
    boolean chk = false;
    while (!chk) {
      sumY += view.getTop();
      view = (View) view.getParent();
      if (parentView == view) {
        chk = true;
      }
    }

    return sumY - pager.getScrollY();
  }

  @Override
  public void onClick(View v) {
    // gotCoupon is true only when a coupon text is already stored, and it decides whether a coupon
    // tap sends a request.
    boolean gotCoupon = TextUtils.isEmpty(mData.coupon) ? false : true;
    switch (v.getId()) {
      case R.id.youtube:
      case R.id.playIcon:
        // Both the thumbnail and the play icon open the short video link built from mData.movie.
        MobiUtil.openUrl(this, "https://youtu.be/"+ mData.movie);
        break;
      case R.id.mobi_gg:
        // Without a board code the button only shows the "preparing" string resource.
        if (!TextUtils.isEmpty(mData.bcode)) {
          MobiUtil.openUrl(this, "http://m.coupon-app.example/bbs/list.php?bcode=" + mData.bcode);
          if (MobiData.DEBUG) {
            Log.e("LOGIN", "http://m.coupon-app.example/bbs/list.php?bcode=" + mData.bcode);
          }
        }
        else {
          Toast.makeText(v.getContext(), getString(R.string.prepairing), Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.info_couponBackground:
        // Once a coupon is held, tapping the background does nothing more.
        if (!gotCoupon)
          getCoupon();
        break;
      case R.id.info_copyCouponButton:
        if (!gotCoupon)
          getCoupon();
        // The copy dialog opens right away with the coupon text mData holds at this moment;
        // getCoupon updates that field only when its task finishes.
        CopyDialog dialog = new CopyDialog(this, mData.coupon);
        dialog.show();
        break;
    }
  }


  /** 쿠폰 수신 */
  private void getCoupon() {

    // Runs through executeSingleTask, so repeated taps while a request is pending only show the
    // busy toast.
    executeSingleTask(new AsyncTask<Void, Void, DBResultData>() {
      @Override
      protected DBResultData doInBackground(Void... params) {
        return new CouponDB(getApplicationContext()).getSpecialCoupon(mData.idx);
      }

      @Override
      protected void onPostExecute(DBResultData result) {
        super.onPostExecute(result);

        if (result.result) {
          // A returned data value of the literal "NULL" means none are left; coup_empty is set so
          // the pane rebuilt below shows the sold-out state.
          if (result.data.equals("NULL")) {
            Toast.makeText(SpecialCouponDetailActivity.this, "쿠폰수량이 부족합니다.", Toast.LENGTH_SHORT).show();
            mData.coup_empty = 1;
          }
          else {
            Toast.makeText(SpecialCouponDetailActivity.this, "쿠폰이 발급되었습니다.", Toast.LENGTH_SHORT).show();
            mData.coupon = result.data;
            findViewById(R.id.info_copyCouponButton).setVisibility(View.VISIBLE);
            // Pushes the newly issued coupon to the list screen straight away, not only when this
            // screen finishes.
            SpecialCouponActivity.changeState(mData);
          }
          if (!TextUtils.isEmpty(result.msg)) {
            MobiUtil.showDialog(SpecialCouponDetailActivity.this, result.msg);
          }

          // Passes true because a request is only sent from the ready state, where the missions
          // are already complete.
          initCoupon(true);
        }
        else {

          if (!TextUtils.isEmpty(result.msg)) {
            MobiUtil.showDialog(SpecialCouponDetailActivity.this, result.msg);
          }
          else {
            MobiUtil.showDialog(SpecialCouponDetailActivity.this, "오류가 발생했습니다.\n잠시후 다시 시도해주세요.");
          }
        }

        // Cleared on success and on failure alike, so the coupon views stay usable for a retry.
        singleTask = null;
      }
    });


  }

  ///////////////////////////////////////////////////
  // LifeCycle 제어
  ///////////////////////////////////////////////////
  @Override
  protected void onDestroy() {

    // Clears the dot and icon bitmaps inside a try so that an exception from a missing view cannot
    // stop super.onDestroy from running.
    try {
      for (int i = 0; i < numArr.size(); i++) {
        numArr.get(i).setImageBitmap(null);
      }

      numArr.removeAll(numArr);
      numArr.clear();

      ((ImageView) findViewById(R.id.imageView1)).setImageBitmap(null);
    } catch (Exception e) {
      e.printStackTrace();
    }

    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle arg0) {
    super.onSaveInstanceState(arg0);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void finish() {

    // Every exit path, including back and a failed load, pushes the current mData to the list
    // screen before closing.
    SpecialCouponActivity.changeState(mData);

    super.finish();
  }

  // Starts the task only when none is in flight; otherwise it shows a busy toast and drops the new
  // task. Each task passed here must set singleTask back to null when it completes.
  private void executeSingleTask(AsyncTask task) {
    if (singleTask != null) {
      Toast.makeText(this, "처리 중입니다...", Toast.LENGTH_SHORT).show();
      return;
    }

    singleTask = task;

    MobiUtil.parallelExecuteAsyncTask(singleTask);
  }

  @Override
  public void onBackPressed() {
    // Routes back presses through finish so that the state push always happens.
    finish();
  }
}
