/*
 * Shows one game's detail screen: an image pager with dot indicators, name, developer and genre, a
 * benefit text, two coupon areas, reservation or link buttons, a YouTube thumbnail and an intro
 * web page. onCreate reads the idx and optional url extras and builds the views in init. It then
 * loads GameData from GameDB on a background task and fills the screen in initPost once the data
 * arrives, so mData stays null until then. A static Bundle, shared by every instance, is loaded
 * from PublicDB and supplies the no-coupon message that onClick uses. Clicks go through onClick to
 * GameData helpers for coupons and reservation, which update mData and redraw the views they
 * affect, and finish hands mData back to the caller.
 */
package com.ha.mobi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ha.activity.ImageActivity;
import com.ha.adapter.ImagePagerAdapter;
import com.ha.mobi.AppConfig;
import com.ha.mobi.R;
import com.ha.mobi.data.GameData;
import com.ha.mobi.db.GameDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.template.HaActivity;
import com.ha.util.BundleUtil;
import com.ha.util.DateUtil;
import com.ha.util.HaLog;
import com.ha.util.HaUtil;
import com.ha.util.ResponseHelper;
import com.ha.util.TextUtil;
import com.ha.util.ViewUtil;
import com.ha.view.ScalableLayout;
import com.ha.webkit.HaWebChromeClient;
import com.ha.webkit.HaWebView;
import com.ha.webkit.HaWebViewClient;

import java.util.ArrayList;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class GameDetailActivity extends HaActivity implements View.OnClickListener {
    /**
     * Assigned in the background task's doInBackground and null before that; the coupon and
     * reservation callbacks later change its fields, and finish returns it as the result.
     */
    GameData mData;
    private ViewPager pager;
    private TextView gameNameText, devText, genreText, couponDateText;
    /**
     * Intro URL taken from the intent's url extra; when it is non-empty, initPost loads it instead
     * of mData.gameIntroUrl.
     */
    private String mGameIntroUrl;
    private View registrationProgress;
    private View gameLinkButton;
    private View gameLinkLayer;
    private ImageButton copyButton,giftButton;
    private ScalableLayout couponLayout;
    private ImageButton couponBackground;
    private View benefitBackground;
    ImageView youtube;
    private TextView couponText;
    private View progress;
    private View oneBenefitLayout;
    private View oneBenefitBackground;
    private TextView oneBenefitText;
    private View oneProgress;
    private View oneCouponBackground;
    private View oneGiftButton;
    private View oneCouponLayout;
    private TextView oneCouponText;
    private View oneCopyButton;
    private Button resButton;
    private Button mobi_gg;
    private HaWebView gameIntroWebView;
    private View webViewProgress;
    /**
     * One indicator dot per pager image, created in initPost; it stays null when there are no
     * images, which setPagerIndicator checks before doing anything.
     */
    private ArrayList<ImageView> numArr;

    /**
     * Spacing constants in ScalableLayout scale units; their sum, 22 + 12 = 34, is the horizontal
     * step between indicator dots.
     */
    private static int onoffdiff = 12;
    private static int onoffsize = 22;
    /**
     * Static, so every instance shares it and it outlives a single screen; onCreate refills it
     * from the database only when it is null or empty, and the refill assigns it from a background
     * thread.
     */
    private static Bundle bundle = new Bundle();
    View youtubeLayer;
    View youtubeProgress;
    View playIcon;

    private ImagePagerAdapter adapter;

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);

        MobiUtil.initStrictMode();
        // When idx is empty, execution continues after the dialog is shown; the screen finishes
        // only when the dialog is dismissed.
        final String idx = getIntent().getStringExtra("idx");
        mGameIntroUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(idx)) {
            MobiUtil.showDialog(this, "비정상적인 접근입니다.").setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    finish();
                }
            });
        }

        // Views must be bound before the task starts, because onPostExecute calls initPost, which
        // uses them.
        init();

        // 데이터 가져오기
        MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(this, null, null, "데이터를 불러오는 중입니다.") {
            @SuppressLint("WrongThread")
            @Override
            protected String doInBackground(Object... arg0) {
                // Runs off the UI thread and only assigns mData; onPostExecute reads it on the UI
                // thread after this returns.
                GameDB gameDB = new GameDB(getApplicationContext());
                mData = gameDB.getGameData(idx);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A record with an empty idx counts as invalid: the dialog is shown, initPost is
                // skipped, and the screen finishes on dismiss.
                if (TextUtils.isEmpty(mData.idx)) {
                    MobiUtil.showDialog(GameDetailActivity.this, "비정상적인 접근입니다.").setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            finish();
                        }
                    });
                    return;
                }
                initPost();
            }
        });

        // The load runs only when no earlier instance has filled the shared bundle; onClick passes
        // an empty message while it is still null.
        if (bundle == null || bundle.size() == 0) {
            // bundle이 없는 경우에는 비동기 작업 수행
            final GameDetailActivity activity = this;
            MobiUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    PublicDB db = new PublicDB(activity.getApplicationContext());
                    bundle = db.getBundle("game_info_activity");
                }
            });
        }
    }

    private void init() {
        pager = (ViewPager) findViewById(R.id.imageViewPager);
        // Keeps three pages on each side of the current one alive, so nearby images are not
        // rebuilt while swiping.
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int page) {
                // A page change only moves the lit dot; the dots themselves are created in
                // initPost.
                setPagerIndicator(page);
            }
            @Override public void onPageScrollStateChanged(int state) {}
        });

        gameNameText = (TextView) findViewById(R.id.Gamename);
        devText = (TextView) findViewById(R.id.DevText);
        genreText = (TextView) findViewById(R.id.GenreText);
        couponDateText = (TextView) findViewById(R.id.GameData_Day);
        registrationProgress = findViewById(R.id.registrationProgress);
        // Stays hidden until requestRegistration shows it while a reservation request is running.
        registrationProgress.setVisibility(View.GONE);

        gameLinkLayer = findViewById(R.id.game_link_layout);
        // Hidden until initPost chooses, from event_type and isReleased, whether the link layer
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
        // The layer and spinner are visible from the start; the play icon appears only after a
        // thumbnail loads, through the YouTube listeners.
        youtubeLayer.setVisibility(View.VISIBLE);
        youtubeProgress = findViewById(R.id.youtubeProgress);
        youtubeProgress.setVisibility(View.VISIBLE);
        playIcon = findViewById(R.id.playIcon);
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
        oneGiftButton= findViewById(R.id.one_coupon_gift);
        oneCopyButton = findViewById(R.id.one_coupon_copy);

        // WebView
        webViewProgress = findViewById(R.id.webview_progress);
        gameIntroWebView = new HaWebView(this);
        MobiUtil.initWebView(this, gameIntroWebView, webViewProgress, null, null);
        gameIntroWebView.setVerticalScrollBarEnabled(false);
        RelativeLayout parent = (RelativeLayout) webViewProgress.getParent();
        // Inserting at index 0 of the progress view's RelativeLayout parent draws the WebView
        // first, so the progress indicator sits on top of it.
        parent.addView(gameIntroWebView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gameIntroWebView.requestFocus();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 하드웨어 가속을 끈다
            View scroll = findViewById(R.id.scroll);
            scroll.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        MobiUtil.initWebView(this, gameIntroWebView, webViewProgress, null, null);

        HaWebViewClient client = new HaWebViewClient(this, webViewProgress);
        client.setOnErrorListener(new HaWebViewClient.OnErrorListener() {
            @Override
            public void onError(WebView view) {
                // On a load error the whole container holding the WebView and its progress view is
                // hidden, not just the page.
                if (gameIntroWebView == null  || gameIntroWebView.getParent() == null) {
                    return;
                }
                ((View) gameIntroWebView.getParent()).setVisibility(View.GONE);
                Toast.makeText(GameDetailActivity.this, "페이지를 불러오지 못했습니다.\n" +
                        "잠시 후에 다시 시도해주세요.",
                        Toast.LENGTH_SHORT).show();
            }
        });
        gameIntroWebView.setWebViewClient(client);
        gameIntroWebView.setWebChromeClient(new HaWebChromeClient(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // On API 11 up to but not including 21, the window-level acceleration flag is also
            // cleared, in addition to the software layer on the scroll view.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // Starts blank; initPost loads the real intro URL once the data has arrived.
        gameIntroWebView.loadUrl("about:blank");
    }

    public void initPost() {
        // 비어 있는 항목 전까지의 이미지만 사용
        final ArrayList<String> imgLinkList = new ArrayList<>();
        // Collection stops at the first empty entry, so for img = {"a", "b", "", "c"} the pager
        // shows only a and b.
        for (int i = 0; i < mData.img.length && !TextUtils.isEmpty(mData.img[i]); i++) {
            imgLinkList.add(mData.img[i]);
        }

        adapter = new ImagePagerAdapter(this, imgLinkList);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the image viewer at the tapped position with the same list.
                ImageActivity.start(GameDetailActivity.this, imgLinkList, position);
            }
        });

        pager.setAdapter(adapter);
        gameNameText.setText(ViewUtil.fromHtml(mData.game_name));
        devText.setText(ViewUtil.fromHtml("개발사 : " + mData.game_dev));
        genreText.setText(ViewUtil.fromHtml("장르 : " + mData.game_genre));

        // detailText, when present, replaces the date line; otherwise coup_end is parsed with the
        // pattern yyyy-MM-dd and shown as yyyy.MM.dd.
        if (!TextUtils.isEmpty(mData.detailText)) {
            couponDateText.setText(ViewUtil.fromHtml(mData.detailText));
        } else {
            Date endDate = TextUtil.toDate(mData.coup_end, "yyyy-MM-dd");
            couponDateText.setText("사용기간 : " + DateUtil.toString(endDate, "yyyy.MM.dd"));
        }

        final TextView benefitContentsView = (TextView) findViewById(R.id.benefitContents);
        benefitContentsView.setText(ViewUtil.fromHtml(mData.game_benefit));
        if (!"ko".equals("ko")) {
            final GameDetailActivity activity = this;
            benefitContentsView.post(new Runnable() {
                @Override
                public void run() {
                    int lines = benefitContentsView.getLineCount();
                    if (lines == 0) {
                        lines = 1;
                    }

                    ScalableLayout layout = (ScalableLayout) activity.findViewById(R.id.benefitLayout);
                    float benefitContentsHeight;
                    if (lines == 1) {
                        benefitContentsHeight = 60;
                    } else {
                        benefitContentsHeight = 45 - Math.round(lines * 4 * 0.1f);
                    }

                    benefitContentsHeight = benefitContentsHeight * lines;
                    layout.setScaleHeight(benefitContentsHeight + 20);
                    layout.moveChildView(benefitContentsView,
                            layout.getChildLayoutParams(benefitContentsView).getScale_Left(),
                            layout.getChildLayoutParams(benefitContentsView).getScale_Top(),
                            layout.getChildLayoutParams(benefitContentsView).getScale_Width(),
                            benefitContentsHeight
                    );
                    layout.moveChildView(activity.benefitBackground,
                            layout.getChildLayoutParams(activity.benefitBackground).getScale_Left(),
                            layout.getChildLayoutParams(activity.benefitBackground).getScale_Top(),
                            layout.getChildLayoutParams(activity.benefitBackground).getScale_Width(),
                            benefitContentsHeight
                    );
                }
            });
        }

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

        // The initial coupon HTML may contain inline images, so this uses fromHtmlWithImage; the
        // coupon callbacks in onClick later set plain fromHtml text.
        couponText.setText(ViewUtil.fromHtmlWithImage(this, mData.coupon, couponText));
        // Only state 0 swaps in the benefit background drawable; other states keep the layout's
        // default.
        if (mData.coupState == 0) {
            benefitBackground.setBackgroundResource(R.drawable.benefit_background);
        }
        couponText.setOnClickListener(this);
        couponBackground.setOnClickListener(this);

        // The main coupon area is styled from coupState alone, while the one_ coupon area below
        // receives the whole mData along with its benefit views.
        GameData.setCouponView(
                mData.coupState,
                couponLayout,
                couponText,
                couponBackground,
                copyButton,
                giftButton);

        oneCouponText.setOnClickListener(this);
        oneCouponBackground.setOnClickListener(this);

        GameData.setOneCouponView(
                mData,
                oneCouponLayout,
                oneCouponText,
                oneCouponBackground,
                oneCopyButton,
                oneGiftButton,
                oneBenefitLayout,
                oneBenefitText,
                oneBenefitBackground);

        // Event type 0 that is not yet released shows the reservation button with its joined or
        // not-joined image and hides the board and link controls; released games and every other
        // event type hide reservation and show the board button and link layer.
        if (mData.event_type == 0) {
            if (mData.isReleased) {
                resButton.setVisibility(View.GONE);
                if ("ko".equals("ko")) {
                    mobi_gg.setVisibility(View.VISIBLE);
                }
                gameLinkLayer.setVisibility(View.VISIBLE);

            } else {
                resButton.setVisibility(View.VISIBLE);

                if (mData.isJoined) { //예약되있을때
                    resButton.setBackgroundResource(R.drawable.participation_ok);
                } else {
                    resButton.setBackgroundResource(R.drawable.participation);
                }
                mobi_gg.setVisibility(View.GONE);
                gameLinkLayer.setVisibility(View.GONE);
            }
        } else {
            resButton.setVisibility(View.GONE);
            if ("ko".equals("ko")) {
                mobi_gg.setVisibility(View.VISIBLE);
            }

            gameLinkLayer.setVisibility(View.VISIBLE);
        }

        if (imgLinkList.size() != 0) {
            numArr = new ArrayList<ImageView>();
            // Dots are laid out from a start x chosen to center the row on 360; for 3 images: 360
            // - (3 * 34 / 2) = 360 - 51 = 309, giving dots at 309, 343 and 377, each 17 by 17 at y
            // 421.
            int size = onoffsize + onoffdiff;
            int width = size;
            ScalableLayout flip_sl = (ScalableLayout) findViewById(R.id.flip_sl);

            int scalex = (int) (360 - (imgLinkList.size() * width / 2));
            for (int i = 0; i < imgLinkList.size(); i++) {
                ImageView img = new ImageView(this);
                img.setBackgroundResource(R.drawable.img_off);
                flip_sl.addView(img, scalex, 421, (float) 17, (float) 17);
                scalex = (int) (scalex + width);
                numArr.add(img);
            }

            // Lights the first dot to match the pager's initial page.
            setPagerIndicator(0);
        }

        ImageView imageView = (ImageView) findViewById(R.id.game_icon);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The icon load is skipped when MobiUtil.canPostExecute returns false for this activity.
        if (MobiUtil.canPostExecute(this)) {
            Glide
                    .with(this)
                    .load("http://appdata.gamecoupon.example/event/mobi/" + mData.icon_img)
                    .into(imageView);
        }

        if (TextUtils.isEmpty(mData.movie) || TextUtils.isEmpty(mData.youtubeThumbnail)) {
            // 동영상이 없거나 이미지가 없으면 썸네일 이미지 안보여줌
            youtubeLayer.setVisibility(View.GONE);
        } else {
            // If this thumbnail fails, YoutubeLoadListener retries with an image URL built from
            // the movie id.
            Glide
                    .with(this)
                    .load(mData.youtubeThumbnail)
                    .apply(new RequestOptions().fitCenter())
                    .listener(new YoutubeLoadListener(this))
                    .into(youtube);
        }

        // The intent's url wins over mData.gameIntroUrl; the WebView is hidden only when both are
        // empty.
        if (TextUtils.isEmpty(mData.gameIntroUrl) && TextUtils.isEmpty(mGameIntroUrl)) {
            gameIntroWebView.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(mGameIntroUrl)) {
                gameIntroWebView.loadUrl(mGameIntroUrl);
            } else {
                gameIntroWebView.loadUrl(mData.gameIntroUrl);
                HaLog.e(mData.gameIntroUrl);
            }
        }
    }

    /**
     * Resets every dot to off and then lights only the one for page; a page index at or beyond the
     * dot count leaves all of them off.
     */
    private void setPagerIndicator(int page) {
        if (numArr == null) { //이미지가 null값일때
            return;
        }

        for (int i = 0; i < numArr.size(); i++) {
            numArr.get(i).setBackgroundResource(R.drawable.img_off);
        }

        if (numArr.size() > page) {
            numArr.get(page).setBackgroundResource(R.drawable.img_on);
        }
    }

    @Override
    public void onClick(View view) {

        // When the GameData helper reports the click as handled, as a copy or gift button, nothing
        // else runs; the no-coupon message comes from the shared bundle, or is empty while the
        // bundle is null.
        if (GameData.onClickCopyOrGift(this, view.getId(), mData, bundle == null ? "" : bundle.getString("no_coupon_msg"))) {
            return;
        }

        switch (view.getId()) {
            case R.id.coupon_background:
            case R.id.coupon_text:

            case R.id.one_coupon_background:
            case R.id.one_coupon_text:
                final boolean isOneStore = view.getId() == R.id.one_coupon_text || view.getId() == R.id.one_coupon_background;    // 원스토어 쿠폰이냐?
                // The key is "o" for the one_ coupon views and empty for the main coupon; the
                // matching text and progress views are captured for use in the callbacks.
                final String couponKey = (isOneStore ? "o" : "");
                final View fCouponText = isOneStore ? oneCouponText : couponText;
                final View fCouponProgress = isOneStore ? oneProgress : progress;
                // The Runnable swaps the coupon text for its spinner when the request starts; the
                // listener applies the result and then swaps them back.
                GameData.getCoupon(this, mData, couponKey,
                        new Runnable() {
                            @Override
                            public void run() {
                                fCouponText.setVisibility(View.GONE);
                                fCouponProgress.setVisibility(View.VISIBLE);
                            }
                        },
                        new ResponseHelper.OnCompletedListener() {
                            @Override
                            public void onCompleted(Context context, int method, int index, Bundle data) {
                                // Only method 1 changes state: result_code falls back to -1 when
                                // absent, and an empty data string keeps the previous coupon text.
                                if (method == 1) {
                                    if (isOneStore) {
                                        mData.oneState = BundleUtil.getInt(data, "result_code", -1);
                                        if (!TextUtils.isEmpty(data.getString("data"))) {
                                            mData.oneCoupon = data.getString("data");
                                            oneCouponText.setText(ViewUtil.fromHtml(mData.oneCoupon));
                                        }
                                        // Listeners are set again before the view helper reruns,
                                        // in the same order as in initPost.
                                        oneCouponText.setOnClickListener(GameDetailActivity.this);
                                        oneCouponBackground.setOnClickListener(GameDetailActivity.this);
                                        GameData.setOneCouponView(
                                                mData,
                                                oneCouponLayout,
                                                oneCouponText,
                                                oneCouponBackground,
                                                oneCopyButton,
                                                oneGiftButton,
                                                oneBenefitLayout,
                                                oneBenefitText,
                                                oneBenefitBackground);

                                    } else {
                                        mData.coupState = BundleUtil.getInt(data, "result_code", -1);
                                        if ( !TextUtils.isEmpty(data.getString("data"))) {
                                            mData.coupon = data.getString("data");
                                            couponText.setText(ViewUtil.fromHtml(mData.coupon));
                                        }
                                        couponText.setOnClickListener(GameDetailActivity.this);
                                        couponBackground.setOnClickListener(GameDetailActivity.this);
                                        GameData.setCouponView(
                                                mData.coupState,
                                                couponLayout,
                                                couponText,
                                                couponBackground,
                                                copyButton,
                                                giftButton);
                                    }
                                }
                                // Runs on every completion, so the spinner is removed even when
                                // method is not 1.
                                fCouponText.setVisibility(View.VISIBLE);
                                fCouponProgress.setVisibility(View.GONE);
                            }
                        });
                break;
            case R.id.mobi_gg:
                // Without a bcode the board URL cannot be built, so a short notice is shown
                // instead.
                if (!TextUtils.isEmpty(mData.bcode)) {
                    String url = "http://m.gamecoupon.example/bbs/list.php" + "?bcode=" + mData.bcode;
                    MobiUtil.open(this, url);

                    if (AppConfig.DEBUG) {
                        Log.e("LOGIN", url);
                    }

                } else {
                    Toast.makeText(this, getString(R.string.prepairing), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.youtube:
            case R.id.playIcon:
                // The movie field is used as the video id appended to the short YouTube link.
                MobiUtil.open(this, "https://youtu.be/" + mData.movie);
                break;

            case R.id.gameLinkButton:
                // An empty game_link shows a dialog instead of opening anything.
                if (TextUtils.isEmpty(mData.game_link)) {
                    HaUtil.showDialog(this, "바로가기 준비 중입니다.");
                } else {
                    MobiUtil.open(this, mData.game_link);
                }
                break;
            case R.id.res_button:
                requestRegistration();
                break;
            default:
                break;
        }
    }

    /**
     * Shows registrationProgress while GameData.reserveGame runs; method 1 marks mData.isJoined,
     * any other result keeps the previous value, and the button image then reflects isJoined
     * either way.
     */
    private void requestRegistration() {
        final GameDetailActivity activity = this;
        GameData.reserveGame(
            this,
            mData,
            new Runnable() {
                @Override
                public void run() {
                    activity.registrationProgress.setVisibility(View.VISIBLE);
                }
            },
            new ResponseHelper.OnCompletedListener() {
                @Override
                public void onCompleted(Context context, int method, int index, Bundle data) {
                    if (method == 1) {
                        activity.mData.isJoined = true;
                    }
                    activity.registrationProgress.setVisibility(View.GONE);

                    if (activity.mData.isJoined) {
                        activity.resButton.setBackgroundResource(R.drawable.participation_ok);
                    } else {
                        activity.resButton.setBackgroundResource(R.drawable.participation);
                    }
                }
            });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forwards the activity's resume and pause to the WebView so the page's activity follows
        // the screen's lifecycle.
        if (gameIntroWebView != null) {
            gameIntroWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (gameIntroWebView != null) {
            gameIntroWebView.onPause();
        }
    }

    @Override
    public void finish() {
        // Every finish path, including the invalid-access dialogs, returns mData under the data
        // extra with RESULT_OK, even while it is still null.
        Intent intent = new Intent();
        intent.putExtra("data", mData);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the icon and indicator images before teardown; any exception here is printed so
        // that the WebView is still destroyed afterwards.
        try {
            ImageView imageView = (ImageView) findViewById(R.id.game_icon);
            imageView.setImageBitmap(null);

            // 배열 초기화
            if (numArr != null) {
                for (int i = 0; i < numArr.size(); i++) {
                    numArr.get(i).setImageBitmap(null);
                }
                numArr.removeAll(numArr);
                numArr.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (gameIntroWebView != null) {
            // The WebView is torn down before super.onDestroy.
            gameIntroWebView.onDestroy();
        }

        super.onDestroy();
    }

    public static void start(Activity context, String idx) {
        // Overload without an intro URL; the url extra is then left unset.
        start(context, idx, null);
    }

    /**
     * 게임 상세 화면을 시작한다
     * @param context Activity 객체
     * @param idx index 번호
     * @param url   url 주소
     */
    public static void start(Activity context, String idx, String url) {
        Intent intent = new Intent(context, GameDetailActivity.class);
        intent.putExtra("idx", idx);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        // Started for a result under request code 8375, so the caller receives the mData that
        // finish puts in the intent.
        context.startActivityForResult(intent, 8375);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handed, together with the pager, to ImageActivity.onActivityResult.
        ImageActivity.onActivityResult(requestCode, resultCode, data, pager);
    }
}
