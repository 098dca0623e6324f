/*
 * Runs an activity that shows over the keyguard with a clock, a vertical pager of banner items, a
 * three-target glow slider and a favorite-apps grid. Creation builds the views in a fixed order:
 * pager, slider, favorite apps, scaling, clock, then banner data, which fills the pager and points
 * the slider targets at the current item. Page changes and new intents re-point the slider, and a
 * slider trigger runs the current item's action. Every item whose targets are shown is collected
 * in exposedIdxSet and written out in the background when the activity finishes. A background
 * thread posts clock ticks to a main-thread handler until onDestroy interrupts it.
 */
package com.ha.mobi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.mobi.AppConfig;
import com.ha.mobi.R;
import com.ha.mobi.adapter.CashPagerAdapter;
import com.ha.mobi.adapter.FavoriteAppAdapter;
import com.ha.mobi.data.CashData;
import com.ha.mobi.db.CashDB;
import com.ha.mobi.db.LocalCashDB;
import com.ha.mobi.dialog.SelectAppDialog;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.PreferenceUtil;
import com.ha.util.ViewUtil;
import com.ha.view.GlowPadView;
import com.ha.view.GlowPadView.OnTriggerListener;
import com.ha.view.ScalableLayout;
import com.ha.view.ScalableLayout.LayoutParams;
import com.ha.view.VerticalViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockScreenActivity extends Activity implements OnItemClickListener, OnTriggerListener, OnClickListener {
	private static String TAG = "LockScreenActivity";
	/**
	 * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so
	 * slot 0 stays empty and is never read.
	 */
	final String[] DAY_OF_WEEK = { "", "일요일", "월요일", "화요일", "수요일", "목요일", "금요일", "토요일" };

	private CashData.Config config;
	private CashPagerAdapter cashAdapter;
	private VerticalViewPager viewPager;
	private GlowPadView slider;

	private View callButton, progress, clockLayout;
	private View appMenuWindow, appMenuDim;
	private ArrayList<PackageInfo> appGridList;
	private FavoriteAppAdapter appGridAdapter;
	private SelectAppDialog selectAppDialog;
	private GridView appGrid;
	private TextView ampm, time, day, week;
	private View sliderDim, up, down;
	private ImageView appMenuOnButton, appMenuOffButton;
	private ClockThread clockThread;

	/**
	 * Idx values of items whose slider targets have been shown; a TreeSet drops repeats when the
	 * same page is selected again. It is created lazily and set to null after the background write
	 * in finish().
	 */
	private TreeSet<String> exposedIdxSet;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// These flags let the window draw over the lock screen and dismiss a non-secure keyguard.
		// They are added once the window is attached.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or requesting the window feature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		setContentView(R.layout.activity_lockscreen);

		// initView reads the config and runs all init steps and setData, so every view field is
		// set before any listener or clock tick uses it.
		initView();

		CashData.update(this);
	}

	private void initView() {
		// find
		viewPager = (VerticalViewPager) findViewById(R.id.pager);
		up = findViewById(R.id.lockscreenUp);
		down = findViewById(R.id.lockscreenDown);
		progress = findViewById(com.ha.mobi.R.id.progress);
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
		appGrid = (GridView) findViewById(R.id.appMenuGrid);
		appGrid.setOnItemClickListener(this);

		// Config may be null; each later use checks it and falls back to built-in defaults.
		config = CashData.getConfig(this);
		if (config != null && !TextUtils.isEmpty(config.background)) {
			ViewUtil.loadDrawable(this, config.background, new ViewUtil.OnLoadedDrawableListener() {
				public void onLoadedDrawable(Drawable drawable) {
					if (drawable == null)
						return;

					// The drawable may arrive through a callback, so it is applied only when
					// non-null and the previous background stays otherwise.
					ViewUtil.setBackgroundDrawable(findViewById(R.id.rootView), drawable);
				}
			});
		}

		if (config != null && !TextUtils.isEmpty(config.appMenuIcon)) {
			ViewUtil.loadDrawable(this, config.appMenuIcon, new ViewUtil.OnLoadedDrawableListener() {
				public void onLoadedDrawable(Drawable drawable) {
					if (drawable == null)
						return;

					if (appMenuOnButton == null || appMenuOffButton == null)
						return;

					appMenuOnButton.setImageDrawable(drawable);
					appMenuOffButton.setImageDrawable(drawable);
				}
			});
		}

		ampm = (TextView) findViewById(R.id.ampm);
		time = (TextView) findViewById(R.id.time);
		day = (TextView) findViewById(R.id.day);
		week = (TextView) findViewById(R.id.week);

		// Order matters: initSlider reads config, which is loaded above; initScale resizes the
		// slider and pager, so both must exist; setData needs the pager adapter hooks from
		// initViewPager.
		initViewPager();
		initSlider();
		initFavoriteApp();
		initScale();
		initClock();

		setData();
	}

	private void initClock() {
		// The first tick comes after 50 ms, so the clock text fills before the thread's first 100
		// ms sleep ends.
		clockHandler.sendEmptyMessageDelayed(0, 50);
		clockThread = new ClockThread();
		clockThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler clockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshClock();
		}
	};

	class ClockThread extends Thread {
		@Override
		public void run() {
			// Loops until interrupted, so the only exit is the InterruptedException path.
			while (true) {
				try {
					Thread.sleep(100);
					clockHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// interrupted from onDestroy: stop ticking
					return;
				}
			}
		}
	}

	/**
	 * Rebuilds the clock text from the current time on each tick. A view field still null is
	 * looked up again, and one that stays null is skipped.
	 */
	private void refreshClock() {
		if (ampm == null)
			ampm = (TextView) findViewById(R.id.ampm);

		if (time == null)
			time = (TextView) findViewById(R.id.time);

		if (day == null)
			day = (TextView) findViewById(R.id.day);

		if (week == null)
			week = (TextView) findViewById(R.id.week);

		Calendar calendar = Calendar.getInstance();
		String strAmPm = (calendar.get(Calendar.AM_PM) == Calendar.AM) ? "오전" : "오후";

		if (ampm != null)
			ampm.setText(strAmPm);

		if (time != null)
			time.setText(((calendar.get(Calendar.HOUR) == 0) ? "12"
					: calendar.get(Calendar.HOUR))
					+ ":"
					+ ((calendar.get(Calendar.MINUTE) < 10) ? ("0" + calendar.get(Calendar.MINUTE))
					: calendar.get(Calendar.MINUTE)));

		if (day != null)
			day.setText(((calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH)));

		if (week != null)
			week.setText(DAY_OF_WEEK[calendar.get(Calendar.DAY_OF_WEEK)]);
	}

	private void initSlider() {
		slider = (GlowPadView) findViewById(com.ha.mobi.R.id.slider);
		slider.setBottomMoveable(false);
		// Starts with an empty item so targets 0 and 2 get text and drawable slots before setData
		// supplies real banner data.
		setSliderTarget(new CashData());
		slider.setEnableTargetCount(3);
		// Targets 0 and 2 stay visible at all times; target 1 gets no such call.
		slider.setAlwaysVisibleTarget(0, true);
		slider.setAlwaysVisibleTarget(2, true);

		String topText = null;
		String topIcon = null;
		if (config != null) {
			topText = config.topText;
			topIcon = config.topIcon;
		}

		// Without a config, or when it lacks these values, the top target falls back to a fixed
		// label and a bundled icon name.
		if (topText == null)
			topText = "게임쿠폰";

		if (topIcon == null)
			topIcon = "lockscreen_gamecoupon_icon";

		// target 1: top
		slider.setTargetText(1, ViewUtil.fromHtml(topText));
		ViewUtil.loadDrawable(this, topIcon, new ViewUtil.OnLoadedDrawableListener() {
			@Override
			public void onLoadedDrawable(Drawable drawable) {
				if (drawable == null)
					return;

				slider.setTargetDrawable(1, drawable);
			}
		});

		// Handle position as a fraction of the view height.
		slider.setHandleY(0.845f);
		slider.setOnTriggerListener(this);
	}

	/**
	 * Sizes the pager to about 0.6 of the height left after scaleToPx(155), capped at
	 * scaleToPx(680), and centers the narrower content by growing the side offset adjustScale from
	 * 20. For example, if the computed width is 80 px narrower than scaleToPx(680), paddingWidth
	 * is 40 and, at scale 2, adjustScale becomes 20 + 20 = 40.
	 */
	private void initScale() {
		final float scale = ViewUtil.getScale(this);
		final int padding = ViewUtil.scaleToPx(this, 155);
		int screenHeight = ViewUtil.getDisplayHeight(this);

		int viewPagerWidth = Math.round((screenHeight - padding) * 0.6f);
		float adjustScale = 20;

		if (viewPagerWidth <= ViewUtil.scaleToPx(this, 680)) {
			int paddingWidth = (ViewUtil.scaleToPx(this, 680) - viewPagerWidth) / 2;
			adjustScale += Math.round(paddingWidth / scale);
		} else {
			viewPagerWidth = ViewUtil.scaleToPx(this, 680);
		}

		// The same offset moves the clock and buttons inside their ScalableLayout, in scale units,
		// and becomes the pixel margin for the pager, progress, slider and app menu below.
		adjustScaleLeft(clockLayout, adjustScale);
		adjustScaleLeft(callButton, adjustScale);
		adjustScaleLeft(appMenuOnButton, adjustScale);
		adjustScaleLeft(appMenuOffButton, adjustScale);

		int padding_ = ViewUtil.scaleToPx(this, adjustScale);
		RelativeLayout.LayoutParams layoutParams;
		layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		layoutParams.width = viewPagerWidth;
		layoutParams.leftMargin = padding_;
		viewPager.setLayoutParams(layoutParams);

		layoutParams = (RelativeLayout.LayoutParams) progress.getLayoutParams();
		layoutParams.width = viewPagerWidth;
		layoutParams.leftMargin = padding_;
		progress.setLayoutParams(layoutParams);

		layoutParams = (RelativeLayout.LayoutParams) slider.getLayoutParams();
		layoutParams.leftMargin = padding_;
		layoutParams.rightMargin = padding_;
		slider.setLayoutParams(layoutParams);

		layoutParams = (RelativeLayout.LayoutParams) appMenuWindow.getLayoutParams();
		layoutParams.leftMargin = padding_;
		layoutParams.rightMargin = padding_;
		appMenuWindow.setLayoutParams(layoutParams);

		// Clock and slider sizes scale against a 720-unit design height derived from the screen
		// height, separate from the width scale above.
		float clockScale = ViewUtil.getScale(this, 720, Math.round(screenHeight / scale));
		ampm.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleToPx(this, 24, clockScale));
		time.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleToPx(this, 59, clockScale));
		day.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleToPx(this, 24, clockScale));
		week.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleToPx(this, 24, clockScale));

		layoutParams = (RelativeLayout.LayoutParams) time.getLayoutParams();
		layoutParams.rightMargin = ViewUtil.scaleToPx(this, 10, clockScale);
		layoutParams.leftMargin = ViewUtil.scaleToPx(this, 7, clockScale);
		time.setLayoutParams(layoutParams);


		slider.setOuterRadius(ViewUtil.scaleToPx(this, 195, clockScale));
		slider.setHandleSize(ViewUtil.scaleToPx(this, 140, clockScale), ViewUtil.scaleToPx(this, 140, clockScale));
		slider.setTargetRingSize(ViewUtil.scaleToPx(this, 70, clockScale));
		slider.setTargetTextSize(ViewUtil.scaleToPx(this, 22, clockScale));
		slider.setTargetTextMargin(ViewUtil.scaleToPx(this, 7, clockScale));

	}

	private void adjustScaleLeft(View v, float adjust) {
		// Only children of a ScalableLayout can be moved; any other view is left unchanged.
		if (v == null || v.getParent() == null || !(v.getParent() instanceof ScalableLayout))
			return;

		ScalableLayout l = (ScalableLayout) v.getParent();
		LayoutParams layoutParams = l.getChildLayoutParams(v);
		float left = layoutParams.getScale_Left();

		// views on the right half move left, the others move right
		if (left >= 360)
			left -= adjust;
		else
			left += adjust;
		// Top is kept and only the left coordinate changes; for example left 600 with adjust 40
		// becomes 560, and left 100 becomes 140.
		l.moveChildView(v, left, layoutParams.getScale_Top());
	}

	/**
	 * The adapter keeps a reference to appGridList, which loadAppMenu clears and refills in place.
	 */
	private void initFavoriteApp() {
		appGridList = new ArrayList<PackageInfo>();
		appGridAdapter = new FavoriteAppAdapter(getApplicationContext(), getApplicationContext().getPackageManager(), appGridList);
		appGrid.setAdapter(appGridAdapter);

		loadAppMenu();
	}

	public void loadAppMenu() {
		if (appGridList == null || appGridAdapter == null) {
			if (AppConfig.DEBUG)
				Log.e(TAG, "appGridList == null || appGridAdpater == null");
			return;
		}

		appGridList.clear();

		// Matching runs over this list, so grid order follows the installed-package order, not the
		// saved order.
		List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
		try {
			// The preference holds a JSON array of objects, each with a "packageName"; saved names
			// with no installed package are skipped.
			String appList = PreferenceUtil.with(getApplicationContext()).get("favorite_apps");
			if (TextUtils.isEmpty(appList) == false) {
				JSONArray jsonArray = new JSONArray(appList);
				ArrayList<String> maxLoop = new ArrayList<String>();
				for (int idx = 0; idx < jsonArray.length(); idx++) {
					JSONObject jsonObject = jsonArray.getJSONObject(idx);
					if (jsonObject != null)
						maxLoop.add(jsonObject.getString("packageName"));
				}
				for (int idx = 0; idx < packageInfos.size(); idx++) {
					for (int i = 0; i < maxLoop.size(); i++) {
						if (packageInfos.get(idx).packageName.equals(maxLoop.get(i))) {
							appGridList.add(packageInfos.get(idx));
							// Removing the matched name shrinks the inner loop for later packages,
							// and the break stops after the first match.
							maxLoop.remove(i);
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			// If parsing fails partway, the apps added so far stay and the trailing entry is still
			// appended.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// last grid item opens the app selection dialog
		appGridList.add(packageInfos.get(0));

		appGridAdapter.setDataList(appGridList);

		return;
	}

	private void toggleAppMenu() {
		if (appMenuWindow == null || appMenuOnButton == null || appMenuOffButton == null || appMenuDim == null)
			return;

		// GONE means closed, so this opens the menu, shows the dim layer that closes it on tap,
		// and swaps the two buttons' visibility. The else branch reverses each step.
		if (appMenuWindow.getVisibility() == View.GONE) {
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
		// Keeps up to four pages on each side attached.
		viewPager.setOffscreenPageLimit(4);

		viewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
			public void onPageSelected(int section, int idx) {
				// Ignores indices beyond the adapter, so a stale callback after setData rebuilds
				// the adapter does nothing.
				if (cashAdapter == null || cashAdapter.getCount() == 0 || cashAdapter.getCount() <= idx)
					return;

				CashData data = cashAdapter.getItem(idx);
				if (data == null)
					return;

				setSliderTarget(data);
			}

			@Override
			public void onPageScrolled(int section, int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
			@Override
			@SuppressLint("NewApi")
			public void transformPage(View view, float position) {
				// setAlpha and setTranslationY need API 11, so older devices get no page effect.
				if (Build.VERSION.SDK_INT < 11)
					return;

				// Pages beyond -1 are hidden, the centered page is reset, pages in [-1, 0) fade as
				// they near -1, and pages in (0, 1] are shifted up by their offset; for example at
				// 0.5 the page moves up half its height.
				if (position < -1) {
					view.setAlpha(0);
				} else if (position == 0) {
					view.setAlpha(1);
					view.setTranslationY(0);
				} else if (position <= 0) {
					view.setAlpha(Math.abs(Math.abs(position) - 1));
				} else if (position <= 1) {
					view.setTranslationY(view.getHeight() * (position * -1));
				} else {
					view.setAlpha(1);
				}
			}
		});
	}

	/**
	 * Rebuilds the pager from scratch on each call, since onNewIntent calls it again. Infinite
	 * scrolling is turned off while the new adapter is set and turned back on only when there is
	 * more than one page.
	 */
	private void setData() {

		if (cashAdapter != null) {
			cashAdapter.clear();
			cashAdapter = null;
		}
		viewPager.setInfinite(false);
		cashAdapter = new CashPagerAdapter(getApplicationContext());
		viewPager.setAdapter(cashAdapter);

		ArrayList<CashData> cashDatas = LocalCashDB.with(this).select();
		if (cashDatas == null)
			cashDatas = new ArrayList<CashData>();

		// Sorting happens before filtering, so the first item that passes the checks is the first
		// in priority order and is the one given the default placeholder.
		CashData.sortAtPriority(cashDatas);

		for (CashData cashData : cashDatas) {
			// An item is shown only if it has an idx, is marked visible, passes its install rule
			// and has a cached file that exists on disk.
			if (cashData == null || TextUtils.isEmpty(cashData.idx) || !cashData.visible)
				continue;

			if (!updateVisibleAtInstallation(cashData))
				continue;

			if (TextUtils.isEmpty(cashData.cache)
					|| !new File(cashData.cache).exists())
				continue;

			if (cashAdapter.getCount() == 0) {
				cashData.placeholder = R.drawable.default_lockscreen_banner;
			}
			cashAdapter.add(cashData);
		}

		// With no item passing the checks, the pager still gets one fallback item, idx "-1", built
		// from the config's defaults plus fixed icon and action names for whatever stays null.
		if (cashAdapter.getCount() == 0) {
			// cache가 없는 경우
			CashData cashData = new CashData();
			cashData.idx = "-1";

			if (config != null) {
				cashData.cache = config.cache;
				cashData.img = config.defaultImg;

				cashData.rightAction = config.defaultRightAction;
				cashData.rightIcon = config.defaultRightIcon;
				cashData.rightText = config.defaultRightText;

				cashData.leftAction = config.defaultLeftAction;
				cashData.leftIcon = config.defaultLeftIcon;
				cashData.leftText = config.defaultLeftText;
			}

			if (TextUtils.isEmpty(cashData.img))
				cashData.img = "http://appdata.example/event/mobi/default.png?num=" + System.currentTimeMillis();

			if (cashData.rightIcon == null)
				cashData.rightIcon = "lockscreen_unlock_icon";

			if (cashData.leftAction == null)
				cashData.leftAction = "mobi://?page=option";

			if (cashData.leftIcon == null)
				cashData.leftIcon = "lockscreen_normal_icon";

			cashData.placeholder = R.drawable.default_lockscreen_banner;

			cashAdapter.add(cashData);
		}

		// Only one page exists in the fallback case, so infinite mode is set just for two or more
		// real items.
		if (cashAdapter.getCount() > 1)
			viewPager.setInfinite(true);

		// getCurrentItem refers to the new adapter here; onPageSelected covers later page changes.
		setSliderTarget(cashAdapter.getItem(viewPager.getCurrentItem()));
		setVisibleUpDown();

		if (progress != null)
			progress.setVisibility(View.GONE);

	}

	/**
	 * Returns whether the item may be shown, judged by its visibleRule and packageName, and writes
	 * that result to LocalCashDB each time a rule and package are present. "installed" and
	 * "has_installation_history" show the item only when the check is true; their "not_" and "no_"
	 * partners show it only when false. Any other rule leaves both flags true. For example,
	 * "not_installed" with the package present returns false, and the item is skipped.
	 */
	private boolean updateVisibleAtInstallation(CashData cashData) {
		if (cashData == null || TextUtils.isEmpty(cashData.visibleRule) || TextUtils.isEmpty(cashData.packageName))
			return true;

		boolean installed = true;
		if (cashData.visibleRule.equals("installed") || cashData.visibleRule.equals("not_installed"))
			installed = MobiUtil.isInstalled(this, cashData.packageName);

		else if (cashData.visibleRule.equals("has_installation_history") || cashData.visibleRule.equals("no_installation_history"))
			installed = MobiUtil.isInstalledOnce(this, cashData.packageName);

		boolean visible = true;
		if (cashData.visibleRule.equals("installed") || cashData.visibleRule.equals("has_installation_history"))
			visible = installed;
		else if (cashData.visibleRule.equals("not_installed") || cashData.visibleRule.equals("no_installation_history")) {
			if (installed)
				visible = false;
		}

		LocalCashDB.with(this).updateVisible(cashData.idx, visible);

		return visible;
	}

	@Override
	public void onGrabbed(View v, int handle) {
		// The dim layer is shown only while the handle is held.
		sliderDim.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReleased(View v, int handle) {
		sliderDim.setVisibility(View.GONE);
	}

	@Override
	public void onTrigger(View v, int target) {
		// Without data to act on, a trigger just closes the screen.
		if (viewPager == null || cashAdapter == null || cashAdapter.getCount() == 0) {
			finish();
			return;
		}

		int idx = viewPager.getCurrentItem();
		if (cashAdapter.getCount() <= idx)
			return;

		CashData cashData = cashAdapter.getItem(idx);
		if (cashData == null) {
			finish();
			return;
		}

		String action = null;
		int type = -1;
		switch (target) {
			case 0:
				type = 1;
				action = cashData.rightAction;
				break;
			case 1:
				if (config != null)
					action = config.topAction;

				if (action == null)
					action = "mobi://";

				break;
			case 2:
				type = 0;
				action = cashData.leftAction;
				break;
		}

		// finish() runs from the callback, so how and when the screen closes depends on
		// CashData.onTrigger.
		CashData.onTrigger(this, cashData, action, type, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	public void onGrabbedStateChange(View v, int handle) {
	}

	@Override
	public void onFinishFinalAnimation() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.appMenuOnButton:
				toggleAppMenu();
				break;
			case R.id.appMenuOffButton:
				toggleAppMenu();
				break;
			case R.id.appMenuDim:
				toggleAppMenu();
				break;
			case R.id.callButton:
				try {
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					startActivity(callIntent);
					finish();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "해당 기능을 사용할 수 없습니다.",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last cell is the appended entry from loadAppMenu and opens the app selection dialog;
		// any other cell launches that app.
		if (position == appGridAdapter.getCount() - 1) {

			// An open dialog is closed before a new one replaces the field; the catch swallows an
			// IllegalArgumentException from dismiss.
			if (selectAppDialog != null && selectAppDialog.isShowing()) {
				try {
					selectAppDialog.dismiss();
				} catch (IllegalArgumentException e) {
					// cause : exception on dismiss
				}
			}
			selectAppDialog = new SelectAppDialog(this);
			selectAppDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Closing the dialog reloads the grid from the saved preference.
					loadAppMenu();
				}
			});
			selectAppDialog.show();
		} else {
			Intent launchIntentForPackage = this.getPackageManager()
					.getLaunchIntentForPackage(
							appGridList.get(position).packageName);
			if (launchIntentForPackage != null) {
				startActivity(launchIntentForPackage);
			}
			// Finishes even when the package has no launch intent.
			finish();
		}

	}

	private void setVisibleUpDown() {
		if (up == null || down == null)
			return;

		// Up and down hints appear only when there is more than one page to move to.
		if (cashAdapter != null && cashAdapter.getCount() > 1) {
			up.setVisibility(View.VISIBLE);
			down.setVisibility(View.VISIBLE);
		} else {
			up.setVisibility(View.GONE);
			down.setVisibility(View.GONE);
		}
	}

	/**
	 * Points slider targets 0 (right) and 2 (left) at this item's text and icons. Its idx is
	 * recorded as shown, and a "one_time" item is hidden in LocalCashDB right away, so later
	 * setData calls skip it.
	 */
	private void setSliderTarget(CashData cashData) {
		if (cashData == null)
			return;

		if (exposedIdxSet == null)
			exposedIdxSet = new TreeSet<String>();
		if (!TextUtils.isEmpty(cashData.idx))
			exposedIdxSet.add(cashData.idx);

		// target 2: left
		slider.setTargetText(2, ViewUtil.fromHtml(cashData.leftText));
		ViewUtil.loadDrawable(this, cashData.leftIcon, new ViewUtil.OnLoadedDrawableListener() {
			@Override
			public void onLoadedDrawable(Drawable drawable) {
				if (drawable == null)
					return;

				slider.setTargetDrawable(2, drawable);
			}
		});

		// target 0: right
		slider.setTargetText(0, ViewUtil.fromHtml(cashData.rightText));
		ViewUtil.loadDrawable(this, cashData.rightIcon, new ViewUtil.OnLoadedDrawableListener() {
			@Override
			public void onLoadedDrawable(Drawable drawable) {
				if (drawable == null)
					return;

				slider.setTargetDrawable(0, drawable);
			}
		});

		if (!TextUtils.isEmpty(cashData.visibleRule) && cashData.visibleRule.equalsIgnoreCase("one_time")) {
			LocalCashDB.with(this).updateVisible(cashData.idx, false);
		}
	}

	@Override
	public void finish() {
		// The exposure write uses exposedIdxSet in the background, so super.finish below does not
		// wait for it.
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
		if (clockThread != null) {
			// Interrupting the sleep makes ClockThread's catch return, which ends its loop.
			clockThread.interrupt();
			clockThread = null;
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back only closes an open app menu; super is never called, so back never closes the lock
		// screen.
		if (appMenuWindow != null && appMenuWindow.getVisibility() == View.VISIBLE) {
			toggleAppMenu();
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closes an open app dialog when the screen leaves the foreground, ignoring a failure from
		// dismiss.
		if (selectAppDialog != null && selectAppDialog.isShowing()) {
			try {
				selectAppDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// cause : exception on dismiss
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// With FLAG_ACTIVITY_SINGLE_TOP in start(), a running instance receives the new intent
		// here and reloads its banner data instead of being recreated.
		if (MobiUtil.canPostExecute(this))
			setData();
	}

	public static boolean isEnable(Context context) {
		// The feature is on unless the preference has been set to false.
		return PreferenceUtil.with(context).get("lockscreen_function_enable", true);
	}

	public static void start(Context context) {
		if (!isEnable(context))
			return;

		// No lock screen is shown until a user id is stored.
		if (TextUtils.isEmpty(MobiUtil.getUserId(context)))
			return;

		Intent intent = new Intent(context, LockScreenActivity.class);
		// NEW_TASK is required when starting from a non-activity context; CLEAR_TOP with
		// SINGLE_TOP reuses an existing instance through onNewIntent.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

}
