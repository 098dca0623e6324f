/*
 * Shows a lock screen over the keyguard with a clock, a vertical pager of banners, a three-target
 * glow-pad slider and a popup grid of favourite apps. onCreate builds the views through initView,
 * which ends in setData; setData loads banner rows from the local database, filters them and fills
 * the pager. Paging or setData feeds the current banner into the slider targets, and a slider
 * trigger runs that banner's action and then finishes the activity. Each banner idx passed to the
 * slider is collected in exposedIdxSet and written out in the background by finish(). The static
 * start() gate checks the enable preferences, an ongoing call, the user id and the overlay
 * permission before launching the activity.
 */
package com.ha.mobi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fima.glowpadview.GlowPadView;
import com.ha.mobi.adapter.CashPagerAdapter;
import com.ha.mobi.adapter.FavoriteAppAdapter;
import com.ha.mobi.customview.ScalableLayout;
import com.ha.mobi.customview.VerticalViewPager;
import com.ha.mobi.data.CashData;
import com.ha.mobi.data.MobiData;
import com.ha.mobi.db.CashDB;
import com.ha.mobi.db.LocalCashDB;
import com.ha.mobi.dialog.SelectAppDialog;
import com.ha.mobi.util.LocalDBManager;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.PermissionHelper;
import com.ha.mobi.util.PreferenceUtil;
import com.ha.mobi.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid item clicks, slider triggers and plain view clicks are all routed back to this activity
 * through these three listener interfaces.
 */
public class LockScreenActivity extends Activity implements
AdapterView.OnItemClickListener, GlowPadView.OnTriggerListener, View.OnClickListener {
	private final static String TAG = "LockScreenActivity";

	private View clockLayout;
	private ImageView appMenuOnButton;
	private ImageView appMenuOffButton;
	private View callButton;
	private View appMenuDim;
	private View appMenuWindow;
	private GridView appGrid;
	private FavoriteAppAdapter appGridAdapter;
	private ArrayList<PackageInfo> appGridList;
	private VerticalViewPager viewPager;
	private View up;
	private View down;
	private View progress;
	private View sliderDim;
	private GlowPadView slider;
	/**
	 * Stays null when CashData has no config, so every reader checks it first and falls back to
	 * built-in defaults.
	 */
	private CashData.Config config;
	private CashPagerAdapter cashAdapter;
	/**
	 * Idx values of banners whose actions were placed on the slider; the TreeSet drops duplicates
	 * when the user pages back and forth. It is created lazily in setSliderTarget and handed to
	 * CashDB in finish().
	 */
	private TreeSet<String> exposedIdxSet;
	private SelectAppDialog selectAppDialog;
	/**
	 * These three are static, so they are shared by every instance and survive the activity;
	 * start() reads isPhoneCall before any instance exists.
	 */
	private static TelephonyManager telephonyManager = null;
	private static PhoneStateListener phoneListener = null;
	private static boolean isPhoneCall = false;
	private TextView ampm;
	private TextView time;
	private TextView day;
	private TextView week;
	private ClockThread clockThread;

	/**
	 * Index 0 is an empty filler because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7
	 * (Saturday), so the value indexes the array directly.
	 */
	final String[] DAY_OF_WEEK = {"", "일요일", "월요일", "화요일", "수요일", "목요일", "금요일", "토요일"};

	/**
	 * Does nothing without READ_PHONE_STATE. The listener and the manager are each created at most
	 * once per process, and listen() runs only on the call that creates the manager, so later
	 * calls do not register a second listener.
	 */
	public static void registerPhoneListener(Context context) {
		if(PermissionHelper.isGranted(context, Manifest.permission.READ_PHONE_STATE)) {
			if(phoneListener == null) {
				phoneListener = new PhoneStateListener() {
					@Override
					public void onCallStateChanged(int state, String incomingNumber) {
						if(MobiData.DEBUG) Log.d(TAG, "PhoneCall State : " + state);

						// Ringing and off-hook both count as a call in progress; only idle clears
						// the flag, and any other state leaves it unchanged.
						switch(state) {
							case TelephonyManager.CALL_STATE_IDLE:
								isPhoneCall = false;
								break;
							case TelephonyManager.CALL_STATE_OFFHOOK:
							case TelephonyManager.CALL_STATE_RINGING:
								isPhoneCall = true;
								break;
						}
					}
				};
			}

			if(telephonyManager == null) {
				telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// These flags let the window appear above the keyguard and dismiss a non-secure keyguard;
		// they are added once the window is attached.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobiUtil.initGoogleAdIdInBackground(getApplicationContext());
		LocalDBManager.initInstalledPackageDB(getApplicationContext());

		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.activity_lockscreen);

		initView();
		CashData.update(this);
	}

	private void initView() {
		viewPager = (VerticalViewPager)findViewById(R.id.pager);
		up = findViewById(R.id.lockscreenUp);
		down = findViewById(R.id.lockscreenDown);
		progress = findViewById(R.id.progress);
		clockLayout = findViewById(R.id.clockLayout);
		appMenuOnButton = (ImageView) findViewById(R.id.appMenuOnButton);
		appMenuOnButton.setOnClickListener(this);
		appMenuOffButton = (ImageView) findViewById(R.id.appMenuOffButton);
		appMenuOffButton.setOnClickListener(this);
		callButton = findViewById(R.id.callButton);
		callButton.setOnClickListener(this);
		sliderDim = findViewById(R.id.sliderDim);
		appMenuWindow = findViewById(R.id.appMenuWindow);
		appMenuDim = findViewById(R.id.appMenuDim);
		appMenuDim.setOnClickListener(this);
		appGrid = (GridView)findViewById(R.id.appMenuGrid);
		appGrid.setOnItemClickListener(this);

		// The background and the app-menu icon are applied only when config supplies a non-empty
		// string; the drawables arrive through a callback, and a null result leaves the layout's
		// default.
		config = CashData.getConfig(this);
		if(config != null && !TextUtils.isEmpty(config.background)) {
			ViewUtil.getDrawableByString(this, config.background, new ViewUtil.OnLoadedDrawableListener() {
				@Override
				public void onLoadedDrawable(Drawable drawable) {
					if(drawable != null) {
						ViewUtil.setBackgroundDrawable(findViewById(R.id.rootView), drawable);
					}
				}
			});
		}

		if(config != null && !TextUtils.isEmpty(config.appMenuIcon)) {
			ViewUtil.getDrawableByString(this, config.appMenuIcon, new ViewUtil.OnLoadedDrawableListener() {
				@Override
				public void onLoadedDrawable(Drawable drawable) {
					if(drawable != null && appMenuOnButton != null && appMenuOffButton != null) {
						appMenuOnButton.setImageDrawable(drawable);
						appMenuOffButton.setImageDrawable(drawable);
					}
				}
			});
		}

		ampm = (TextView)findViewById(R.id.ampm);
		time = (TextView)findViewById(R.id.time);
		day = (TextView)findViewById(R.id.day);
		week = (TextView)findViewById(R.id.week);

		// The order matters: initScale resizes the slider and the clock text views, so initSlider
		// and the findViewById calls above must run first, and setData comes last because it sets
		// the pager adapter and pushes the current banner into the slider.
		initViewPager();
		initSlider();
		initFavoriteApp();
		initScale();
		initClock();
		setData();
	}

	private void initClock() {
		// The first refresh is posted after 50 ms so the clock text appears right away; from then
		// on ClockThread posts a refresh every 100 ms until it is interrupted.
		clockHandler.sendEmptyMessageDelayed(0, 50);
		clockThread = new ClockThread();
		clockThread.start();
	}

	/**
	 * Re-looks up any clock view that is null, and skips a view that is still missing, so it can
	 * run from the handler at any time.
	 */
	private void refreshClock() {
		if(ampm == null) {
			ampm = (TextView)findViewById(R.id.ampm);
		}
		if(time == null) {
			time = (TextView)findViewById(R.id.time);
		}
		if(day == null) {
			day = (TextView)findViewById(R.id.day);
		}
		if(week == null) {
			week = (TextView)findViewById(R.id.week);
		}

		Calendar cal = Calendar.getInstance();
		String ampmStr = "";
		if(cal.get(Calendar.AM_PM) == Calendar.AM) {
			ampmStr = "오전";
		} else {
			ampmStr = "오후";
		}

		if(ampm != null) {
			ampm.setText(ampmStr);
		}
		if(time != null) {
			// Calendar.HOUR is 0 to 11, so 0 is shown as 12, and minutes under 10 get a leading
			// zero; 00:05 shows as 12:05 and 13:07 as 1:07.
			time.setText((cal.get(Calendar.HOUR) == 0 ? "12" : cal.get(Calendar.HOUR)) + ":"
					+ (cal.get(Calendar.MINUTE) < 10 ?
					"0" + cal.get(Calendar.MINUTE) :
					cal.get(Calendar.MINUTE)));
		}
		if(day != null) {
			// Calendar.MONTH is zero-based, hence the +1; 9 March is shown as 3.9.
			day.setText((cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.DAY_OF_MONTH));
		}
		if(week != null) {
			week.setText(DAY_OF_WEEK[cal.get(Calendar.DAY_OF_WEEK)]);
		}
	}

	/**
	 * Target numbers follow onTrigger: 0 is the right action, 1 the top action and 2 the left
	 * action. An empty CashData fills targets 0 and 2 until setData supplies the real banner, and
	 * only targets 0 and 2 are marked always visible.
	 */
	private void initSlider() {
		slider = (GlowPadView)findViewById(R.id.slider);
		slider.setBottomMoveable(false);
		setSliderTarget(new CashData());
		slider.setEnableTargetCount(3);
		slider.setAlwaysVisibleTarget(0, true);
		slider.setAlwaysVisibleTarget(2, true);

		String topText = null;
		String topIcon = null;
		if(config != null) {
			topText = config.topText;
			topIcon = config.topIcon;
		}
		// Only null is replaced by the built-in text or icon name; an empty string from config is
		// kept as it is.
		if(topText == null) {
			topText = "게임쿠폰";
		}
		if(topIcon == null) {
			topIcon = "lockscreen_gamecoupon_icon";
		}
		slider.setTargetText(1, ViewUtil.fromHtml(topText));
		ViewUtil.getDrawableByString(this, topIcon, new ViewUtil.OnLoadedDrawableListener() {
			@Override
			public void onLoadedDrawable(Drawable drawable) {
				if(drawable != null) {
					slider.setTargetDrawable(1, drawable);
				}
			}
		});

		slider.setHandleY(0.845f);

		slider.setOnTriggerListener(this);
	}

	/**
	 * The banner height is the display height minus 155 scaled units for the rest of the screen,
	 * and the width is 0.6 times that, capped at 680 scaled units. When the banner is narrower
	 * than the cap, half of the shortfall is added to the 20-unit margin so it stays centred.
	 */
	private void initScale() {
		float defaultScale = ViewUtil.getScale(this);
		int otherHeight = ViewUtil.scaleToPx(this, 155F); // 슬라이더 제외 높이
		int displayHeight = ViewUtil.getDisplayHeight(this);
		int bannerHeight = displayHeight - otherHeight;
		int bannerWidth = Math.round(bannerHeight * 0.6f);

		float scaleMargin = 20F;

		if(bannerWidth <= ViewUtil.scaleToPx(this, 680)) {
			int temp = ViewUtil.scaleToPx(this, 680) - bannerWidth;
			// temp / 2 is integer division, so an odd pixel is dropped before dividing by the
			// scale. If defaultScale were 1.5 and 680 units were 1020 px, a 900 px banner gives
			// temp 120, then 60 px, then 40 units, for a margin of 60.
			scaleMargin += Math.round((temp / 2) / defaultScale); // 크기가 변하는 양만큼 마진 추가
		} else {
			bannerWidth = ViewUtil.scaleToPx(this, 680);
		}
		adjustScaleLeft(clockLayout, scaleMargin);
		adjustScaleLeft(callButton, scaleMargin);
		adjustScaleLeft(appMenuOnButton, scaleMargin);
		adjustScaleLeft(appMenuOffButton, scaleMargin);

		// The same pixel margin is used for the pager, the progress view, the slider and the app
		// menu window, so they line up with the clock and the buttons moved by adjustScaleLeft
		// above.
		int marginPx = ViewUtil.scaleToPx(this, scaleMargin);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		lp.width = bannerWidth;
		lp.leftMargin = marginPx;
		viewPager.setLayoutParams(lp);

		lp = (RelativeLayout.LayoutParams) progress.getLayoutParams();
		lp.width = bannerWidth;
		lp.leftMargin = marginPx;
		progress.setLayoutParams(lp);

		lp = (RelativeLayout.LayoutParams) slider.getLayoutParams();
		lp.leftMargin = marginPx;
		lp.rightMargin = marginPx;
		slider.setLayoutParams(lp);

		lp = (RelativeLayout.LayoutParams) appMenuWindow.getLayoutParams();
		lp.leftMargin = marginPx;
		lp.rightMargin = marginPx;
		appMenuWindow.setLayoutParams(lp);

		// A second scale is taken from the 720 reference and the display height converted back
		// into scale units; the clock text sizes and the slider dimensions below are all sized
		// with it.
		float scale = ViewUtil.getScale(this, 720F, Math.round(displayHeight / defaultScale));
		ampm.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleToPx(this, 24, scale));
		time.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleToPx(this, 59, scale));
		day.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleToPx(this, 24, scale));
		week.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleToPx(this, 24, scale));

		lp = (RelativeLayout.LayoutParams) time.getLayoutParams();
		lp.rightMargin = ViewUtil.scaleToPx(this, 10, scale);
		lp.leftMargin = ViewUtil.scaleToPx(this, 7, scale);
		time.setLayoutParams(lp);

		slider.setOuterRadius(ViewUtil.scaleToPx(this, 195, scale));
		slider.setHandleSize(ViewUtil.scaleToPx(this, 140, scale), ViewUtil.scaleToPx(this, 140, scale));
		slider.setTargetRingSize(ViewUtil.scaleToPx(this, 70, scale));
		slider.setTargetTextSize(ViewUtil.scaleToPx(this, 22, scale));
		slider.setTargetTextMargin(ViewUtil.scaleToPx(this, 7, scale));
	}

	/**
	 * Works only on a child of a ScalableLayout and silently ignores other views. A child whose
	 * left is 360 or more is moved left by the margin and any other child is moved right, so both
	 * sides move inward: left 30 with margin 40 becomes 70, and left 600 becomes 560.
	 */
	private void adjustScaleLeft(View view, float scaleLeft) {
		ScalableLayout.LayoutParams lp;

		if(view == null || view.getParent() == null || !(view.getParent() instanceof ScalableLayout)) {
			return;
		}

		ScalableLayout parent = (ScalableLayout)view.getParent();
		lp = parent.getChildLayoutParams(view);
		float left = lp.getScale_Left();
		if(left >= 360) {
			left -= scaleLeft;
		} else {
			left += scaleLeft;
		}
		parent.moveChildView(view, left, lp.getScale_Top());
	}

	/**
	 * The adapter is built on appGridList itself, and loadAppMenu refills that list, so the list
	 * must exist before loadAppMenu runs.
	 */
	private void initFavoriteApp() {
		appGridList = new ArrayList<PackageInfo>();
		appGridAdapter = new FavoriteAppAdapter(getApplicationContext(), getApplicationContext().getPackageManager(), appGridList);
		appGrid.setAdapter(appGridAdapter);
		loadAppMenu();
	}

	/**
	 * Rebuilds the grid from the "favorite_apps" preference, a JSON array of objects each carrying
	 * a packageName. Only names that match an installed package are kept, and the grid follows the
	 * installed-package order, not the saved order. A parse error keeps whatever was added before
	 * it.
	 */
	public void loadAppMenu() {
		if(appGridList == null || appGridAdapter == null) {
			if(MobiData.DEBUG) Log.e(TAG, "appGridList == null || appGridAdpater == null");
			return;
		}

		appGridList.clear();
		List<PackageInfo> list = getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);

		// Favorite
		JSONArray jsonArr;
		try {
			String favoriteAppJson = PreferenceUtil.with(getApplicationContext()).get("favorite_apps");
			if(!TextUtils.isEmpty(favoriteAppJson)) {
				jsonArr = new JSONArray(favoriteAppJson);
				if(jsonArr != null) {
					ArrayList<String> pkgNameList = new ArrayList<String>();
					JSONObject json;
					for(int i = 0; i < jsonArr.length(); i++) {
						json = jsonArr.getJSONObject(i);
						if(json != null) pkgNameList.add(json.getString("packageName"));
					}
					for(int i = 0; i < list.size(); i++) {
						for(int j = 0; j < pkgNameList.size(); j++) {
							// Each name is removed once it matches, so later packages search a
							// shorter list; the break moves on to the next installed package.
							if(list.get(i).packageName.equals(pkgNameList.get(j))) {
								appGridList.add(list.get(i));
								pkgNameList.remove(j);
								break;
							}
						}
					}
				}
			}
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}

		// The first installed package is added as a placeholder for the trailing add button;
		// onItemClick treats the last position as that button, so this entry must always come
		// last.
		appGridList.add(list.get(0)); // add dummy button
		appGridAdapter.setDataList(appGridList);
	}

	/**
	 * Whether the window is currently GONE decides the direction. While the window is open the
	 * "on" button and the dim layer are shown, and while it is closed the "off" button is shown.
	 * The animation starts before the visibility change so both the open and the close animations
	 * play.
	 */
	private void toggleAppMenu() {
		if(appMenuWindow == null || appMenuOnButton == null || appMenuOffButton == null || appMenuDim == null) {
			return;
		}

		if(appMenuWindow.getVisibility() == View.GONE) {
			appMenuOnButton.setVisibility(View.VISIBLE);
			appMenuOffButton.setVisibility(View.GONE);
			appMenuDim.setVisibility(View.VISIBLE);
			appMenuWindow.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_open_anim));
			appMenuWindow.setVisibility(View.VISIBLE);
		} else {
			appMenuOnButton.setVisibility(View.GONE);
			appMenuOffButton.setVisibility(View.VISIBLE);
			appMenuDim.setVisibility(View.GONE);
			appMenuWindow.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_close_anim));
			appMenuWindow.setVisibility(View.GONE);
		}
	}

	private void initViewPager() {
		viewPager.setMinScrollDuration(700);
		// Keeps up to four pages on each side of the current one alive, so banners are not rebuilt
		// while paging.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) { }

			@Override
			public void onPageScrolled(int position, int realPosition, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position, int realPosition) {
				// realPosition is used to index the adapter because the pager may be in infinite
				// mode; out-of-range positions are ignored.
				if(cashAdapter == null || cashAdapter.getCount() == 0 || cashAdapter.getCount() <= realPosition) {
					return;
				}
				CashData data = cashAdapter.getItem(realPosition);
				if(data != null) {
					setSliderTarget(data);
				}
			}
		});
		// The transformer uses setAlpha and setTranslationY, which need API 11, so older devices
		// page without any effect.
		viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
			@SuppressLint("NewApi")
			@Override
			public void transformPage(View v, float position) {
				if(Build.VERSION.SDK_INT >= 11) {
					if(position < -1f) { // [-Infinity , -1)
						// This page is way off-screen.
						v.setAlpha(0f);
					} else if(position == 0f) { // [0]
						// This page is the current page.
						v.setAlpha(1f);
						v.setTranslationY(0f);
					} else if(position <= 0f) { // [-1, 0)
						// This page is moving off to the top, so we fade it out.
						float normalizedposition = Math.abs(Math.abs(position) - 1f);
						v.setAlpha(normalizedposition);
					} else if(position <= 1f) { // (0 , 1]
						// This page is moving into place.
						v.setTranslationY(v.getHeight() * (position * (-1f)));
					} else { // (1,+Infinity)
						v.setAlpha(1f);
					}
				}
			}
		});
	}

	/**
	 * Runs from onCreate and again from onNewIntent, so it discards any previous adapter and
	 * builds a new one. Infinite mode stays off while pages are added and is turned on at the end
	 * only when there are at least two pages.
	 */
	private void setData() {
		if(cashAdapter != null) {
			cashAdapter.clear();
			cashAdapter = null;
		}
		viewPager.setInfinite(false);
		cashAdapter = new CashPagerAdapter(getApplicationContext());
		viewPager.setAdapter(cashAdapter);

		ArrayList<CashData> list = LocalCashDB.with(this).select();

		if(list == null) {
			list = new ArrayList<CashData>();
		}

		CashData.sortAtPriority(list);

		for(CashData data : list) {
			// A row is kept only with a non-empty idx, its visible flag set, a passing visibility
			// rule and an existing cache file. Because && short-circuits,
			// updateVisibleAtInstallation runs, and writes to the database, only for rows that
			// passed the first three checks.
			if(data != null && !TextUtils.isEmpty(data.idx) && data.visible && updateVisibleAtInstallation(data)) {
				if(!TextUtils.isEmpty(data.cache) && new File(data.cache).exists()) {
					// Only the first banner added gets the default placeholder drawable.
					if(cashAdapter.getCount() == 0) {
						data.placeholder = R.drawable.default_lockscreen_banner;
					}
					cashAdapter.add(data);
				}
			}
		}

		// When no row qualifies, a single fallback banner with idx "-1" is built from config's
		// default fields and fills the pager.
		if(cashAdapter.getCount() == 0) {
			CashData data = new CashData();
			data.idx = "-1";

			if(config != null) {
				data.cache = config.cache;
				data.img = config.defaultImg;
				data.rightAction = config.defaultRightAction;
				data.rightIcon = config.defaultRightIcon;
				data.rightText = config.defaultRightText;
				data.leftAction = config.defaultLeftAction;
				data.leftIcon = config.defaultLeftIcon;
				data.leftText = config.defaultLeftText;
			}

			if(TextUtils.isEmpty(data.img)) {
				// A fixed default image address with the current time appended as a query value,
				// so each fallback build requests a different address.
				data.img = "http://appdata.mobi.example/event/mobi/default.png?num=" + System.currentTimeMillis();
			}
			// Only null fields take these defaults; an empty string from config is kept.
			if(data.rightIcon == null) {
				data.rightIcon = "lockscreen_unlock_icon";
			}
			if(data.leftAction == null) {
				data.leftAction = "mobi://?page=option";
			}
			if(data.leftIcon == null) {
				data.leftIcon = "lockscreen_normal_icon";
			}

			data.placeholder = R.drawable.default_lockscreen_banner;
			cashAdapter.add(data);
		}

		if(cashAdapter.getCount() > 1) {
			viewPager.setInfinite(true);
		}
		// The slider is filled here for the starting page; initViewPager's listener only reacts to
		// later page selections.
		setSliderTarget(cashAdapter.getItem(viewPager.getCurrentItem()));
		setVisibleUpDown();
		if(progress != null) progress.setVisibility(View.GONE);
	}

	/**
	 * Returns true without touching the database when the rule or the package name is empty. Rules
	 * naming installation use the current install state, and rules naming history use
	 * isInstalledOnce. Any other rule leaves visible true, but the result is still written back;
	 * for example, "not_installed" with the package present stores false.
	 */
	private boolean updateVisibleAtInstallation(CashData data) {
		boolean isInstalled = true;
		boolean visible = true;

		if(data == null || TextUtils.isEmpty(data.visibleRule) || TextUtils.isEmpty(data.packageName)) {
			return visible;
		}

		if(data.visibleRule.equals("installed") || data.visibleRule.equals("not_installed")) {
			isInstalled = MobiUtil.isInstalled(this, data.packageName);
		} else if(data.visibleRule.equals("has_installation_history") || data.visibleRule.equals("no_installation_history")) {
			isInstalled = MobiUtil.isInstalledOnce(this, data.packageName);
		}

		if(data.visibleRule.equals("installed") || data.visibleRule.equals("has_installation_history")) {
			visible = isInstalled;
		} else if(data.visibleRule.equals("not_installed") || data.visibleRule.equals("no_installation_history")) {
			visible = !isInstalled;
		}

		LocalCashDB.with(this).updateVisible(data.idx, visible);

		return visible;
	}

	/**
	 * The dim layer is shown only while the handle is held and is hidden again on release.
	 */
	@Override
	public void onGrabbed(View v, int handle) {
		sliderDim.setVisibility(View.VISIBLE);
	}

	@Override
	public void onGrabbedStateChange(View v, int handle) { }

	@Override
	public void onReleased(View v, int handle) {
		sliderDim.setVisibility(View.GONE);
	}

	/**
	 * Finishes at once when there is no pager, adapter, page or banner. When the current item is
	 * past the adapter count it returns and the screen stays. Otherwise it maps the target to an
	 * action and direction, and CashData.onTrigger receives finish() as its completion callback.
	 */
	@Override
	public void onTrigger(View v, int target) {
		if(viewPager == null || cashAdapter == null || cashAdapter.getCount() == 0) {
			finish();
			return;
		}

		int index = viewPager.getCurrentItem();
		if(cashAdapter.getCount() <= index) {
			return;
		}

		CashData data = cashAdapter.getItem(index);
		if(data == null) {
			finish();
			return;
		}

		String action = null;
		int direction = -1;
		switch(target) {
			// Right target: direction 1 with the banner's right action.
			case 0:
				direction = 1;
				action = data.rightAction;
				break;
			// Top target: direction -1 with config's top action, or the bare scheme when config
			// has none.
			case 1:
				direction = -1;
				if(config != null) {
					action = config.topAction;
				}
				if(action == null) {
					action = "mobi://";
				}
				break;
			// Left target: direction 0 with the banner's left action.
			case 2:
				direction = 0;
				action = data.leftAction;
				break;
		}

		CashData.onTrigger(this, data, action, direction, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	 public void onFinishFinalAnimation() { }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.callButton :
				try {
					// ACTION_DIAL only opens the dialer and places no call; the lock screen closes
					// only after the dialer starts, and if no dialer exists a toast is shown
					// instead.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					startActivity(intent);
					finish();
				} catch(ActivityNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "해당 기능을 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.appMenuOffButton :
			case R.id.appMenuOnButton :
				toggleAppMenu();
				break;
			// Tapping the dim layer closes the menu, because the dim is visible only while the
			// menu is open.
			case R.id.appMenuDim :
				toggleAppMenu();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last grid position is the add button placed by loadAppMenu. Any open dialog is
		// dismissed first so only one exists, and when the new dialog is dismissed the grid is
		// reloaded to show the updated favourites.
		if(position == appGridAdapter.getCount() - 1) { // add button
			if(selectAppDialog != null && selectAppDialog.isShowing()) {
				try {
					selectAppDialog.dismiss();
				} catch (IllegalArgumentException e){
				}
			}
			selectAppDialog = new SelectAppDialog(this);
			selectAppDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					loadAppMenu();
				}
			});
			selectAppDialog.show();
		} else {
			// The lock screen finishes even when the package has no launch intent.
			Intent intent = getPackageManager().getLaunchIntentForPackage(appGridList.get(position).packageName);
			if(intent != null) {
				startActivity(intent);
			}
			finish();
		}
	}

	private void setVisibleUpDown() {
		if(up == null || down == null) {
			return;
		}
		if(cashAdapter != null && cashAdapter.getCount() > 1) {
			up.setVisibility(View.VISIBLE);
			down.setVisibility(View.VISIBLE);
		} else {
			up.setVisibility(View.GONE);
			down.setVisibility(View.GONE);
		}
	}

	/**
	 * Ignores null. Records the banner's idx for exposure, then sets the left target (2) and the
	 * right target (0) text and icons; icons load asynchronously, and a null drawable keeps the
	 * previous one.
	 */
	private void setSliderTarget(CashData data) {
		if(data == null) return;

		if(exposedIdxSet == null) {
			exposedIdxSet = new TreeSet<String>();
		}
		if(!TextUtils.isEmpty(data.idx)) {
			exposedIdxSet.add(data.idx);
		}

		slider.setTargetText(2, ViewUtil.fromHtml(data.leftText));
		ViewUtil.getDrawableByString(this, data.leftIcon, new ViewUtil.OnLoadedDrawableListener() {
			@Override
			public void onLoadedDrawable(Drawable drawable) {
				if(drawable != null) {
					slider.setTargetDrawable(2, drawable);
				}
			}
		});
		slider.setTargetText(0, ViewUtil.fromHtml(data.rightText));
		ViewUtil.getDrawableByString(this, data.rightIcon, new ViewUtil.OnLoadedDrawableListener() {
			@Override
			public void onLoadedDrawable(Drawable drawable) {
				if(drawable != null) {
					slider.setTargetDrawable(0, drawable);
				}
			}
		});

		// A "one_time" banner is marked invisible in the database as soon as it is shown here, so
		// the next setData skips it.
		if(!TextUtils.isEmpty(data.visibleRule) && data.visibleRule.equalsIgnoreCase("one_time")){ // 한번만 노출하고 클릭 안된 배너 사라지게
			LocalCashDB.with(this).updateVisible(data.idx, false);
		}
	}

	@Override
	public void finish() {
		// The exposure write runs in the background and reads the field when it runs, then clears
		// it. super.finish() is called without waiting for it.
		MobiUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				new CashDB(LockScreenActivity.this).expose(exposedIdxSet);
				exposedIdxSet = null;
			}
		});
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		// Interrupting stops the ticking loop in ClockThread.
		if(clockThread != null) {
			clockThread.interrupt();
			clockThread = null;
		}
		super.onDestroy();
	}

	/**
	 * super is not called, so Back never leaves the lock screen; it only closes an open app menu.
	 */
	@Override
	public void onBackPressed() {
		if(appMenuWindow != null && appMenuWindow.getVisibility() == View.VISIBLE) {
			toggleAppMenu();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed when the activity pauses; an IllegalArgumentException from a
		// detached window is ignored.
		if(selectAppDialog != null && selectAppDialog.isShowing()) {
			try {
				selectAppDialog.dismiss();
			} catch(IllegalArgumentException e) {
			}
		}
	}

	/**
	 * With SINGLE_TOP and CLEAR_TOP set in start(), a relaunch reaches this method instead of a
	 * new instance, and the banners are rebuilt when MobiUtil.canPostExecute allows it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");
		if(MobiUtil.canPostExecute(this)) {
			setData();
		}
	}

	/**
	 * Both preferences default to true, so the lock screen counts as enabled until one of them is
	 * set false.
	 */
	public static boolean isEnable(Context context) {
		return PreferenceUtil.with(context).get("lockscreen_function_enable", true)
				&& PreferenceUtil.with(context).get("lockscreen_enable", true);
	}

	/**
	 * Launches only when enabled, no call is active, a user id exists and overlay permission is
	 * granted. NEW_TASK lets a non-activity context start it, and SINGLE_TOP reuses a running
	 * instance.
	 */
	public static void start(Context context) {
		if(isEnable(context)) {
			registerPhoneListener(context);

			if(!isPhoneCall && !TextUtils.isEmpty(MobiUtil.getUserId(context))) {
				if(checkSystemAlertPermission(context)) {
					Intent i = new Intent(context, LockScreenActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					try {
						context.startActivity(i);
					} catch(ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * When the permission is missing it shows a toast, opens the settings screen and returns
	 * false, so start() skips this launch; a later start() call is needed after the user grants
	 * it.
	 */
	private static boolean checkSystemAlertPermission(Context context) {
		boolean result = true;
		if(!isSystemAlertPermissionGranted(context)) {
			Toast.makeText(context, "MOBI 런처를 실행할 수 없습니다.\n'다른 앱 위에 그리기' 권한을 허용해주세요.", Toast.LENGTH_SHORT).show();
			requestSystemAlertPermission(context);
			result = false;
		}
		return result;
	}

	private static void requestSystemAlertPermission(Context context) {
		// Below Android M nothing is requested, because isSystemAlertPermissionGranted already
		// reports true there.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String packageName = context.getPackageName();
			final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + packageName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@SuppressLint("NewApi")
	private static boolean isSystemAlertPermissionGranted(Context context) {
		// Overlay permission is granted at install time before API 23, so only M and later query
		// Settings.canDrawOverlays.
		final boolean result = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
		return result;
	}

	/**
	 * The Handler is created while the activity is constructed on the main thread, so refreshClock
	 * runs on the UI thread even though ClockThread sends the messages.
	 */
	private Handler clockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshClock();
		}
	};

	/**
	 * Sends a refresh ten times a second, so a minute change shows within about 100 ms; it loops
	 * until interrupted.
	 */
	class ClockThread extends Thread {
		public void run() {
			while(true) {
				try {
					Thread.sleep(100);
					clockHandler.sendEmptyMessage(0);
				} catch(InterruptedException e) {
					e.printStackTrace();
					// interrupted from onDestroy: stop ticking
					return;
				}
			}
		}
	}
}
