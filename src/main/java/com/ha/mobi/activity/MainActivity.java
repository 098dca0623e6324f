/*
 * Hosts the app's main screen as a tab container of child activities, or sends the user to
 * SplashActivity instead when no user id or phone number is set. onCreate builds the tab list and
 * wires the menu buttons, then runs the launch intent through onNewIntent. That URL-scheme handler
 * switches tabs, opens detail screens and hands extra values to the current child through
 * onCurrentActivityResult. Tab switches requested from elsewhere arrive as ACTION_CHANGE_TAB local
 * broadcasts, which are only received between onResume and onPause. Tapping three hidden debug
 * areas in a fixed order in a debuggable build reveals a debug pane.
 */
package com.ha.mobi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.ha.HungryAppSdk;
import com.ha.dialog.CloseDialog;
import com.ha.dialog.IntroBannerDialog;
import com.ha.mobi.AppConfig;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.data.CashData;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.dialog.ExtraPointDialog;
import com.ha.mobi.util.AES256Cipher;
import com.ha.mobi.util.CouponAlertUtil;
import com.ha.mobi.util.MobiUtil;
import com.ha.template.HaActivity;
import com.ha.util.BundleUtil;
import com.ha.util.HaLog;
import com.ha.util.HaUtil;
import com.ha.util.PermissionHelper;
import com.ha.util.PreferenceUtil;
import com.ha.util.UrlScheme;
import com.ha.util.ViewUtil;
import com.igaworks.IgawCommon;
import com.igaworks.liveops.IgawLiveOps;

import java.util.ArrayList;

/**
 * Acts as its own tab-change, click and touch listener: onTabChanged keeps the menu buttons'
 * activated state in step, onClick serves the menu buttons and onTouch collects debug taps.
 */
public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener, View.OnClickListener, View.OnTouchListener {
	/**
	 * Local broadcast action whose "class" extra names the child activity class to select; the
	 * static changeTab(Context, Class) builds it.
	 */
	public static final String ACTION_CHANGE_TAB = "com.ha.mobi.action.CHANGE_TAB";

	/**
	 * One tab entry: the child activity launched as the tab's content and the drawable for its
	 * indicator. A resource id of 0 makes createTab hide the indicator, so that tab is reachable
	 * only through changeTab.
	 */
	private class Tab {
		public Class tabClass;
		public int tabImgResId;

		public Tab(Class tabClass, int tabImgResId) {
			this.tabClass = tabClass;
			this.tabImgResId = tabImgResId;
		}
	}

	/**
	 * Turns ACTION_CHANGE_TAB broadcasts into changeTab(String) calls on the enclosing activity.
	 */
	class MainActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;

			if (ACTION_CHANGE_TAB.equals(intent.getAction())) {
				String className = intent.getStringExtra("class");
				changeTab(className);
			}
		}

		/**
		 * Registers for ACTION_CHANGE_TAB only. onResume calls this on every resume and onPause
		 * unregisters, so a broadcast sent while the activity is paused selects no tab.
		 */
		public void register(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_CHANGE_TAB);

			HaUtil.registerLocalBroadcast(context, this, filter);
		}
	}

	/**
	 * Tab list in the same order as the TabHost, so a list index is also the tab's tag and the int
	 * parsed in onTabChanged. Being static, it is shared by every instance and is cleared and
	 * rebuilt by each initTab.
	 */
	private static ArrayList<Tab> tabs = new ArrayList<>();

	private TabHost tabHost;

	/**
	 * Menu buttons outside the tab widget. setButton and eventButton stay null until initTab looks
	 * them up, which is why onTabChanged checks them.
	 */
	private View setButton, eventButton, fgtButton, extraPointButton;
	private MainActivityReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HaActivity.onCreate(this);
		super.onCreate(savedInstanceState);

		// background null
		Window window = getWindow();
		window.setBackgroundDrawable(null);

		// Without both a user id and a phone number the task is cleared and restarted at
		// SplashActivity. FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices get
		// NEW_TASK and CLEAR_TOP alone. The return skips all setup below, leaving tabHost and the
		// buttons null.
		if ((TextUtils.isEmpty(MobiApplication.USER_ID) || TextUtils.isEmpty(MobiApplication.PhoneNum))) {
			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			if (Build.VERSION.SDK_INT >= 11) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			finish();
			startActivity(intent);
			return;
		}

		setContentView(R.layout.activity_main);

		MobiUtil.initStrictMode();
		MobiUtil.initIgawInOnCreate(getApplicationContext());

		IntroBannerDialog.show(this);

		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);


		// Reads the stored "main_activity" bundle off the main thread and shows the new-event and
		// new-adwall markers when their values are "1"; a missing key reads as "" and hides the
		// marker. The result is dropped when MobiUtil.canPostExecute rejects this activity or the
		// bundle is null.
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {
			@Override
			protected Bundle doInBackground(Object... objects) {
				PublicDB db = new PublicDB(getApplicationContext());

				return db.getBundle("main_activity");
			}

			@Override
			protected void onPostExecute(Bundle bundle) {
				super.onPostExecute(bundle);

				if (!MobiUtil.canPostExecute(MainActivity.this) || bundle == null) return;

				findViewById(R.id.newEvent).setVisibility(bundle.getString("new_event", "").equals("1") ? View.VISIBLE : View.GONE);
				findViewById(R.id.newAdwall).setVisibility(bundle.getString("new_adwall", "").equals("1") ? View.VISIBLE : View.GONE);
			}
		});

		View sl = findViewById(R.id.tab_sl);
		sl.setVisibility(View.VISIBLE);
		if(AppConfig.APP_STORE == "ONE_STORE"){
			sl.setBackgroundResource(R.drawable.page_title_one);
		}

		initTab();

		// Records a visit in PublicDB on a background thread; nothing waits for it.
		HaUtil.runInBackground(() -> new PublicDB(getApplicationContext()).updateVisit());

		// The three debug areas feed onTouch, which compares the tap order with passwordSequence.
		findViewById(R.id.debug1).setOnTouchListener(this);
		findViewById(R.id.debug2).setOnTouchListener(this);
		findViewById(R.id.debug3).setOnTouchListener(this);

		CouponAlertUtil.setCouponAlertAlarm(this);
		CashData.update(this);

		// The launch intent gets the same URL-scheme handling as later intents. This runs last so
		// that tabs and tabHost already exist when it selects a tab.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// HungryAppSdk passes the parsed URL scheme here, and the returned flag reports whether
		// any query was acted on. The first if-chain performs at most one tab action; the checks
		// after it are separate, so one URL can switch a tab and also open a detail screen, a chat
		// and an ad wall.
		HungryAppSdk.onNewIntent(this, intent, (activity, intent1, urlScheme) -> {
			if (urlScheme == null) return false;

			boolean handled = false;

			if (urlScheme.hasQuery("shop")) {
				SettingActivity.openShop(activity);
				handled = true;
			} else if (urlScheme.hasQuery("notice")) {
				// The notice link is opened with HaUtil.open, then the Notice tab is selected and
				// the idx is handed to it. The order matters: onCurrentActivityResult delivers to
				// whichever child is current, so selecting the tab first makes NoticeActivity the
				// receiver.
				HaUtil.open(activity, intent1.getData().toString());

				changeTab(NoticeActivity.class);

				Intent noticeIntent = new Intent();
				noticeIntent.putExtra("idx", urlScheme.getQuery("notice"));
				onCurrentActivityResult(0, 0, noticeIntent);

				handled = true;
			} else if (urlScheme.hasQuery("recommend_game")) {
				changeTab(RecommendActivity.class);

				handled = true;
			} else if (urlScheme.hasQuery("page") || urlScheme.hasQuery("tab")) {
				// A numeric "page" wins over "tab", and -1 means neither gave an index. When both
				// yield -1, the page name is matched instead. For example, page=coupon leads to
				// changeTab(1), the second GameTabActivity tab, which a class lookup cannot reach
				// because that lookup stops at index 0.
				int tab = BundleUtil.getInt(urlScheme.getQueryBundle(), "page", -1);
				if (tab == -1) {
					tab = BundleUtil.getInt(urlScheme.getQueryBundle(), "tab", -1);
				}
				String pageName = TextUtils.isEmpty(urlScheme.getQuery("page")) ? "" : urlScheme.getQuery("page");

				// handled starts true and is reset to false only when neither an index nor a known
				// page name matched. point_report and faq open screens rather than tabs.
				handled = true;
				if (tab != -1) {
					changeTab(tab);
				} else if (pageName.equals("registration")) {
					changeTab(0);
				} else if (pageName.equals("coupon")) {
					changeTab(1);
				} else if (pageName.equals("share")) {
					changeTab(BoardActivity.class);
				} else if (pageName.equals("option") || pageName.equals("setting")) {
					changeTab(SettingActivity.class);
				} else if (pageName.equals("notice")) {
					changeTab(NoticeActivity.class);
				} else if (pageName.equals("point_report")) {
					CashLogActivity.start(activity);
				} else if (pageName.equals("faq")) {
					TitleWebViewActivity.startFAQ(activity);
				} else if (pageName.equals("special_coupon")) { // 타임세일
					changeTab(SpecialActivity.class);
				} else if (pageName.equals("fgt")) { // 운 테스트
					changeTab(FGTActivity.class);
				} else if (pageName.equals("event")) {
					changeTab(EventActivity.class);
				} else if (pageName.equals("regular")) { // 정기쿠폰
					changeTab(RegularActivity.class);
				} else {
					handled = false;
				}

				// sub_tab, sub_page 동일
				if (urlScheme.hasQuery("sub_tab") || urlScheme.hasQuery("sub_page")) {
					// sub_tab takes precedence over sub_page. It goes with request code 5817 to
					// whichever child is current after the switch above, so without a tab switch
					// the tab already showing receives it.
					String subTab = urlScheme.getQuery("sub_tab");
					if (TextUtils.isEmpty(subTab)) {
						subTab = urlScheme.getQuery("sub_page");
					}
					if (!TextUtils.isEmpty(subTab)) {
						Intent subTabIntent = new Intent();
						subTabIntent.putExtra("sub_tab", subTab);
						onCurrentActivityResult(5817, 0, subTabIntent);
					}
				}
			}
			// 공유 보드로 이동
			else if (urlScheme.hasQuery("idx")) {
				// Board links select the board tab, switch its category when bcode is present,
				// then open the post. showDetail receives bcode even when it is empty.
				changeTab(BoardActivity.class);

				String bcode = urlScheme.getQuery("bcode");
				if (!TextUtils.isEmpty(bcode)) {
					BoardActivity.changeTab(activity, bcode);
				}

				BoardActivity.showDetail(activity, urlScheme.getQuery("idx"), bcode);
				handled = true;
			}

			// Detail screens are tried in the order special_coupon, regular_coupon, game, fgt, and
			// only the first one present opens. These checks run after any tab switch made above.
			if (urlScheme.hasQuery("special_coupon")) {
				SpecialDetailActivity.start(activity, urlScheme.getQuery("special_coupon"));
				handled = true;
			}
			else if (urlScheme.hasQuery("regular_coupon")) {
				RegularDetailActivity.start(activity, urlScheme.getQuery("regular_coupon"), urlScheme.getQuery("url"));
				handled = true;
			}
			else if (urlScheme.hasQuery("game")) {
				GameDetailActivity.start(activity, urlScheme.getQuery("game"), urlScheme.getQuery("url"));
				handled = true;
			}
			else if (urlScheme.hasQuery("fgt")) {
				FGTDetailActivity.start(activity, urlScheme.getQuery("fgt"));
				handled = true;
			}
			// my_chatting and chatting are checked separately, so a URL carrying both starts both
			// screens.
			if (urlScheme.hasQuery("my_chatting")) {
				MyChattingActivity.start(activity, urlScheme.getQuery("my_chatting"));
				handled = true;
			}

			if (urlScheme.hasQuery("chatting")) {
				ChattingActivity.start(activity, urlScheme.getQuery("chatting"));
				handled = true;
			}

			// offerwall accepts blue (0) and red (1); any other value leaves handled unchanged.
			if (urlScheme.hasQuery("offerwall")) {
				String value = urlScheme.getQuery("offerwall");
				if ("blue".equals(value)) {
					MobiUtil.showOfferwall(activity, 0);
					handled = true;
				} else if ("red".equals(value)) {
					MobiUtil.showOfferwall(activity, 1);
					handled = true;
				}
			}

			if (urlScheme.hasQuery("adwall")) {
				MobiUtil.showAdWall(activity);
				handled = true;
			}

			return handled;
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// One receiver instance is reused for the activity's life and registered on each resume;
		// the matching unregister is in onPause.
		if (mReceiver == null) {
			mReceiver = new MainActivityReceiver();
		}
		mReceiver.register(this);

		HungryAppSdk.onResume(this);
		IgawCommon.startSession(this);
		IgawLiveOps.resume(this);

		// Reloads the extra-point data on every resume; onDestroy clears the dialog's state
		// through ExtraPointDialog.clear.
		ExtraPointDialog.loadData(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		IgawCommon.endSession();

		// mReceiver is null here only if onResume never ran.
		if (mReceiver != null) {
			HaUtil.unregisterLocalBroadcast(this, mReceiver);
		}
	}

	/**
	 * Rebuilds the static tab list and adds one TabHost tab per entry in list order, so indices
	 * and tags match. The feature flag selects six visible tabs including RegularActivity, or five
	 * without it, and four hidden tabs with image id 0 follow. Example: with the flag on,
	 * SettingActivity is index 8; with it off, it is index 7.
	 */
	private void initTab() {
		if (tabs == null) {
			tabs = new ArrayList<>();
		}
		tabs.clear();

		if(MobiUtil.isEnableFunction("정기쿠폰")){
			tabs.add(new Tab(GameTabActivity.class, R.drawable.maintab_01));
			tabs.add(new Tab(GameTabActivity.class, R.drawable.maintab_02));
			tabs.add(new Tab(SpecialActivity.class, R.drawable.maintab_03));
			tabs.add(new Tab(RegularActivity.class, R.drawable.maintab_04));
			tabs.add(new Tab(BoardActivity.class, R.drawable.maintab_05));
			tabs.add(new Tab(RecommendActivity.class, R.drawable.maintab_06));
		}else {
			tabs.add(new Tab(GameTabActivity.class, R.drawable.maintab_01_old));
			tabs.add(new Tab(GameTabActivity.class, R.drawable.maintab_02_old));
			tabs.add(new Tab(SpecialActivity.class, R.drawable.maintab_03_old));
			tabs.add(new Tab(BoardActivity.class, R.drawable.maintab_04_old));
			tabs.add(new Tab(RecommendActivity.class, R.drawable.maintab_05_old));
		}


		tabs.add(new Tab(FGTActivity.class, 0));
		tabs.add(new Tab(NoticeActivity.class, 0));
		tabs.add(new Tab(SettingActivity.class, 0));
		tabs.add(new Tab(EventActivity.class, 0));

		// The list is complete before any tab is added. TabHost selects the first tab on the first
		// addTab, which calls onTabChanged and reads tabs.get(0).
		for (int i = 0; i < tabs.size(); i++) {
			createTab(tabs.get(i), i);
		}

		setButton = findViewById(R.id.setting);
		initMenuButton(setButton);

		eventButton = findViewById(R.id.event);
		// When EVENT_BUTTON_VISIBLE is false, the event button is hidden and never gets a click
		// listener.
		if (MobiApplication.EVENT_BUTTON_VISIBLE) {
			initMenuButton(eventButton);
		} else {
			eventButton.setVisibility(View.GONE);
		}

		extraPointButton = findViewById(R.id.extraPoint);
		initMenuButton(extraPointButton);

		// fgtButton holds the adwall view; in onClick its click opens the ad wall, not the FGT
		// tab.
		fgtButton = findViewById(R.id.adwall);
		initMenuButton(fgtButton);
	}

	/**
	 * Routes the button's clicks to onClick, and adds the click effect only when the button holds
	 * a child tagged "icon".
	 */
	private void initMenuButton(View button) {
		button.setOnClickListener(this);

		View icon = button.findViewWithTag("icon");
		if (icon != null) {
			ViewUtil.setClickEffect(button);
		}
	}

	/**
	 * Adds one tab whose tag and TabTag extra are its index as a string. A tab without an image
	 * gets an empty label, and its indicator, the last child of the tab widget, is set GONE, so it
	 * can be selected only from code.
	 */
	private void createTab(Tab tab, int tabTag) {
		Intent tabIntent = new Intent(getApplicationContext(), tab.tabClass);
		tabIntent.putExtra("TabTag", String.valueOf(tabTag));

		TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(tabTag));

		if (tab.tabImgResId > 0) {
			ImageView tabImage = new ImageView(getApplicationContext());
			tabImage.setImageResource(tab.tabImgResId);
			tabImage.setScaleType(ImageView.ScaleType.FIT_XY);

			ViewUtil.setClickEffect(tabImage);

			tabSpec.setIndicator(tabImage);
		} else {
			tabSpec.setIndicator("");
		}

		tabSpec.setContent(tabIntent);
		tabHost.addTab(tabSpec);

		if (tab.tabImgResId < 1) {
			tabHost.getTabWidget().getChildAt(tabHost.getTabWidget().getChildCount() - 1).setVisibility(View.GONE);
		}
	}

	/**
	 * Ignores indexes at or beyond the tab count, so a URL tab value past the end does nothing.
	 */
	private void changeTab(int index) {
		if (tabs == null || tabs.size() <= index) return;

		tabHost.setCurrentTab(index);
	}

	/**
	 * Matches by class name through changeTab(String). GameTabActivity fills indices 0 and 1, so
	 * for it this always lands on index 0.
	 */
	private void changeTab(Class tabClass) {
		changeTab(tabClass.getName());
	}

	/**
	 * Selects the first tab whose class name equals the argument. An empty name, or a name with no
	 * tab, leaves the selection unchanged.
	 */
	private void changeTab(String tabClassName) {
		if (tabs == null || TextUtils.isEmpty(tabClassName)) return;

		for (int i = 0; i < tabs.size(); i++) {
			if (tabs.get(i).tabClass.getName().equals(tabClassName)) {
				tabHost.setCurrentTab(i);
				break;
			}
		}
	}

	/**
	 * Handles the four menu buttons registered through initMenuButton. setting and event switch to
	 * hidden tabs, while adwall and extraPoint open screens over the current tab.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.adwall:
				MobiUtil.showAdWall(this);
				break;

			case R.id.setting:
				changeTab(SettingActivity.class);
				break;

			case R.id.event:
				changeTab(EventActivity.class);
				break;

			case R.id.extraPoint:
				ExtraPointDialog.show(this);
				break;
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		int tabIndex = Integer.parseInt(tabId);
		if (setButton != null) {
			setButton.setActivated(tabs.get(tabIndex).tabClass.getName().equals(SettingActivity.class.getName()));
		}
		if (eventButton != null) {
			eventButton.setActivated(tabs.get(tabIndex).tabClass.getName().equals(EventActivity.class.getName()));
		}
	}

	@Override
	protected void onDestroy() {
		// SDK and dialog state are cleared before the superclass teardown, and any exception from
		// super.onDestroy is caught and dropped.
		HungryAppSdk.onDestroy();
		ExtraPointDialog.clear();

		try {
			super.onDestroy();
		} catch (Exception e) {
		}
	}

	// tap sequence on the debug areas that opens the debug pane
	private String passwordSequence = "321233322321";
	/**
	 * Digits of the debug areas tapped so far, in order. onTouch keeps this list a prefix of
	 * passwordSequence or empties it.
	 */
	private ArrayList<Integer> passwordList = new ArrayList<>();

	/**
	 * Reveals the debug pane and binds its buttons. Several of them restart the app at
	 * SplashActivity in a cleared task, with the same API 11 flag split as onCreate.
	 */
	private void showDebugPane() {
		findViewById(R.id.debugPane).setVisibility(View.VISIBLE);

		((Button) findViewById(R.id.logoutButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logout disables the IgawLiveOps service, blanks the stored id and the static
				// user fields, and finishes. A new MainActivity in this process then sees an empty
				// USER_ID and is redirected to SplashActivity.
				IgawLiveOps.enableService(getApplicationContext(), false);

				PreferenceUtil.with(getApplicationContext()).put("id", "");

				MobiApplication.USER_NICK = "";
				MobiApplication.USER_ID = "";

				finish();
			}
		});

		((Button) findViewById(R.id.dbResetButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows the coupon alert at once, apart from the alarm scheduled in onCreate.
				CouponAlertUtil.showCouponAlert(MainActivity.this);
			}
		});

		((Button) findViewById(R.id.serverTestButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows a list of choices; picking one finishes this activity and restarts at
				// SplashActivity in a cleared task.
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setItems(new String[]{
						"원래대로",
						"1",
						"2",
						"3",
						"4",
						"5"
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
						if (Build.VERSION.SDK_INT >= 11) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						} else {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						finish();
						startActivity(intent);
					}
				});

				builder.create().show();
			}
		});

		((Button) findViewById(R.id.idButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows the telephony device id, or the MAC address from MobiUtil when the device
				// id is empty.
				TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

				String id = tm.getDeviceId();

				if (TextUtils.isEmpty(id)) {
					id = MobiUtil.getMACAddress(getApplicationContext());
				}

				Toast.makeText(getApplicationContext(), id, Toast.LENGTH_SHORT).show();
			}
		});

		((Button) findViewById(R.id.loginButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Switches to the id typed in otherId. The id is encrypted with AES256Cipher and
				// stored under the "id" preference, then SplashActivity restarts in a cleared
				// task. If encrypt throws, the typed text is stored unchanged.
				String userId = ((EditText) findViewById(R.id.otherId)).getText().toString();

				try {
					userId = AES256Cipher.encrypt(userId, "AES_KEY_PLACEHOLDER");
				} catch (Exception e) {
				}

				PreferenceUtil.with(getApplicationContext()).put("id", userId);

				Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
				if (Build.VERSION.SDK_INT >= 11) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				finish();
				startActivity(intent);
			}
		});

		((Button) findViewById(R.id.eventUrlButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the event-check page in a web view through the app's own URL scheme.
				MobiUtil.open(getApplicationContext(), "mobi://?webview=http://m.couponportal.example/mobi_check_event_url.php");
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Each ACTION_DOWN on a debug area appends its digit, and the joined digits are compared
		// with passwordSequence. A full match opens the debug pane only in a debuggable build. A
		// string that is not a prefix clears the list, dropping the wrong tap too. Example: taps 3
		// and 2 give "32", a prefix, so they are kept; a further 2 gives "322", which is not, so
		// the list empties. Returning false here leaves the touch unconsumed.
		if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
			switch(view.getId()){
				case R.id.debug1:
					passwordList.add(1);
					break;

				case R.id.debug2:
					passwordList.add(2);
					break;

				case R.id.debug3:
					passwordList.add(3);
					break;
			}

			StringBuffer buf = new StringBuffer();
			for(int i=0;i<passwordList.size();i++){
				buf.append(""+passwordList.get(i));
			}

			if(buf.toString().equals(passwordSequence) && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
				Toast.makeText(getApplicationContext(), "Debug", Toast.LENGTH_LONG).show();
				showDebugPane();
			}
			else if(passwordSequence.indexOf(buf.toString()) != 0){
				passwordList.clear();
			}

			return false;
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		HaLog.d();

		// Passes every result on to the current child tab.
		onCurrentActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Calls onActivityResult on the current child tab when it is a GameTabActivity or a
	 * HaActivity; other children receive nothing. The URL handling also uses this to hand extras
	 * to a freshly selected tab, with request code 0 for a notice idx and 5817 for a sub tab.
	 */
	private void onCurrentActivityResult(int requestCode, int resultCode, Intent data) {
		Activity p = getCurrentActivity();
		if (p instanceof GameTabActivity) {
			((GameTabActivity) p).onActivityResult(requestCode, resultCode, data);
		} else if (p instanceof HaActivity) {
			((HaActivity) p).onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Lets any context select a main tab by child class. The class name travels in the "class"
	 * extra of an ACTION_CHANGE_TAB local broadcast, which MainActivityReceiver handles only while
	 * registered between onResume and onPause.
	 */
	public static void changeTab(Context context, Class c) {
		Intent intent = new Intent(ACTION_CHANGE_TAB);
		intent.setClass(context, MainActivityReceiver.class);
		intent.putExtra("class", c.getName());
		HaUtil.sendLocalBroadcast(context, intent);
	}

	@Override
	public void onBackPressed() {
		// Back shows CloseDialog instead of finishing, since super is not called.
		CloseDialog.show(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Permission results also go to PermissionHelper after the default handling.
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
