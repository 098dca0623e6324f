/*
 * Runs a settings screen hosted inside a parent activity (back presses and launch extras come from
 * getParent()). onCreate wires the buttons, toggle switches, admin panel, version and offer-wall
 * areas, and starts background lookups whose results update views in onPostExecute on the main
 * thread. onResume refreshes points, the chatting switch and the chatting-restriction overlay, and
 * opens the shop when the parent intent carries a "shop" extra. Every switch change enters
 * onCheckedChanged, which forwards to onCheckChanged; simple switches write a preference key
 * directly, while chatting-enable and auto-reserve changes go through background tasks.
 */
package com.ha.mobi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.activity.HaWebViewActivity;
import com.ha.mobi.AppConfig;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.data.CashUserData;
import com.ha.mobi.db.CashDB;
import com.ha.mobi.db.ChattingDB;
import com.ha.mobi.db.GameDB;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.dialog.AutoReserveDialog;
import com.ha.mobi.dialog.AutoReserveDialog.OnAutoReserveDismissListener;
import com.ha.mobi.dialog.SignoutDialog;
import com.ha.mobi.dialog.SmsAuthDialog;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.service.LockScreenService;
import com.ha.template.BaseConfirm.OnConfirmListener;
import com.ha.template.HaActivity;
import com.ha.util.BundleUtil;
import com.ha.util.HaUtil;
import com.ha.util.PreferenceUtil;
import com.ha.util.ResponseHelper;
import com.ha.util.ResponseHelper.OnSuccessedListener;
import com.ha.util.ViewUtil;
import com.ha.view.ScalableLayout;
import com.ha.view.ScalableLayout.LayoutParams;
import com.ha.view.SwitchButton;
import com.igaworks.liveops.IgawLiveOps;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class NewSettingActivity extends HaActivity implements OnClickListener,
 OnCheckedChangeListener {
	/**
	 * Log tag used only when AppConfig.DEBUG is set.
	 */
	private static final String TAG = "SettingActivity";
	private EditText txtNick;
	TextView txtPnum;
	private CashUserData cashUserData;
	private Button btNocikset;
	private boolean showCashLog = false;
	
	private View btuseinfo;
	private View btOut;
	
	private View shopButton;
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		MobiUtil.initStrictMode();
		Button btn = null;
		btn = (Button) findViewById(R.id.myChatting);
		btn.setOnClickListener(this);
		ViewUtil.setClickEffect(btn);
		btn = (Button) findViewById(R.id.myPartiInfo);
		btn.setOnClickListener(new MyPartiInfoClickListener(this));
		ViewUtil.setClickEffect(btn);
		btn = (Button) findViewById(R.id.notice);
		btn.setOnClickListener(this);
		ViewUtil.setClickEffect(btn);
		btn = (Button) findViewById(R.id.ontToOne);
		btn.setOnClickListener(this);
		ViewUtil.setClickEffect(btn);
		btn = (Button) findViewById(R.id.faq);
		btn.setOnClickListener(this);
		ViewUtil.setClickEffect(btn);
		btn = (Button) findViewById(R.id.inquiry);
		btn.setOnClickListener(this);
		ViewUtil.setClickEffect(btn);
		btuseinfo = (View)findViewById(R.id.btuseinfo);
		btuseinfo.setOnClickListener(this);
		
		btOut = (View)findViewById(R.id.btout);
		btOut.setOnClickListener(new SignoutClickListener(this));
		
		txtPnum = (TextView) findViewById(R.id.pNum);
		txtPnum.setText(MobiApplication.PhoneNum);
		btn = (Button) findViewById(R.id.btAuthSms);
		ViewUtil.setClickEffect(btn);
		// With SMS authentication already done the button is hidden and gets no listener;
		// otherwise clicks open the SMS auth flow.
		if (MobiApplication.AUTH_SMS) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setOnClickListener(new SmsAuthClickListener(this));
		}
		
		btNocikset = (Button) findViewById(R.id.btnicksave);
		ViewUtil.setClickEffect(btNocikset);
		btNocikset.setOnClickListener(this);
		
		txtNick = (EditText) findViewById(R.id.pNick);
		txtNick.setBackgroundColor(Color.TRANSPARENT);
		setNickButton();
		
		PreferenceUtil.with(getRootParent());
		
		// Each call restores the switch from its preference key (default true) before the change
		// listener is attached, so restoring the saved state does not write the preference back or
		// start a task.
		initSlideButton(R.id.igaPushSlideButton, "push", true);
		initSlideButton(R.id.mobiPushSlideButton, "pushnanum", true);
		initSlideButton(R.id.chattingPushSlideButton, "chatting_push_enable", true);
		initSlideButton(R.id.chattingSlideButton, "chatting_enable", true);
		initSlideButton(R.id.launchPushSlideButton, "launch_push_enable", true);
		initSlideButton(R.id.couponAlertSlideButton, "coupon_alert_enable", true);
		((SwitchButton) findViewById(R.id.lockscreenSlideButton)).setChecked(LockScreenService.isEnabled(getRootParent()));
		initSlideButton(R.id.lockscreenSlideButton, null, false);
		((SwitchButton) findViewById(R.id.autoReserve)).setChecked(MobiApplication.AUTO_RESERVE);
		initSlideButton(R.id.autoReserve, null, false);
		
		// topPane is assigned only inside initSlideButton, so this post relies on the
		// initSlideButton calls above having run first; otherwise topPane would still be null
		// here.
		topPane.post(new Runnable() {
			@Override
			public void run() {
				for(int i=0;i<switchButtonInitList.size();i++) {
					switchButtonInitList.get(i).run();
				}
			}
		});
		
		// The admin panel is shown only when MobiApplication.ADMIN is set; otherwise it is hidden.
		if (MobiApplication.ADMIN) {
			setAdmin();
		} else {
			closeAdmin();
		}
		initVersion();
		initPoint();
		initOfferWall();
		initChatting();
		
		// swallow touches so the controls under the restriction overlay stay blocked
		findViewById(R.id.restrictPane).setOnTouchListener(ConsumeTouchListener.INSTANCE);
		
		// Replaces the restriction overlay's text with the server-configured message; an empty or
		// missing value leaves the layout's own text in place.
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, String>() {
			@Override
			protected String doInBackground(Object... params) {
				return new PublicDB(getApplicationContext()).getString("setting_activity_chatting_restrict_msg");
			}
			
			@Override
			protected void onPostExecute(String msg) {
				super.onPostExecute(msg);
				if (!TextUtils.isEmpty(msg)) {
					((TextView) findViewById(R.id.restrictMsg)).setText(msg);
				}
			}
		});
		
		initShopButton();
	}
	
	/**
	 * Reuses shopButton if it was already looked up; each click opens the shop from the root
	 * parent activity.
	 */
	private void initShopButton() {
		if (shopButton == null) {
			shopButton = findViewById(R.id.shop);
		}
		shopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openShop(getRootParent());
			}
		});
		ViewUtil.setClickEffect(shopButton);
	}
	
	/**
	 * Static and taking any Activity, so other screens can open the shop the same way; the task
	 * shows the given progress text while it loads.
	 */
	public static void openShop(final Activity activity) {
		MobiUtil.parallelExecuteAsyncTask(new OpenShopTask(activity, activity, "데이터를 불러오는 중입니다..."));
	}
	
	private ArrayList<Runnable> switchButtonInitList;
	private ScalableLayout topPane;
	/**
	 * Lazily creates switchButtonInitList and finds topPane, then applies the saved preference
	 * only when prefKey is non-empty; the lockscreen and auto-reserve switches pass null because
	 * their state was set from the service and application flag just before the call.
	 */
	private void initSlideButton(int res, final String prefKey, boolean def) {
		if (switchButtonInitList == null) {
			switchButtonInitList = new ArrayList<Runnable>();
		}
		if (topPane == null) {
			topPane = (ScalableLayout) findViewById(R.id.topPane);
		}
		final SwitchButton button = (SwitchButton) findViewById(res);
		if (!TextUtils.isEmpty(prefKey)) {
			checkSlideButton(button, PreferenceUtil.with(getRootParent()).get(prefKey, def));
		}
		
		// Thumb margin 2, thumb size 46 and corner radius 28 are in scale units, converted to
		// pixels so the switches match the scalable layout.
		button.setThumbMargin(ViewUtil.scaleToPx(getRootParent(), 2), ViewUtil.scaleToPx(getRootParent(), 2), 
				ViewUtil.scaleToPx(getRootParent(), 2), ViewUtil.scaleToPx(getRootParent(), 2));
		button.setThumbSize(ViewUtil.scaleToPx(getRootParent(), 46), ViewUtil.scaleToPx(getRootParent(), 46));
		button.setBackRadius(ViewUtil.scaleToPx(getRootParent(), 28));
		// The listener is attached last so that the setChecked done while restoring state does not
		// fire onCheckChanged.
		button.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Resizes myPartiInfo to share or fill its row; returns without change if either view is not
	 * found.
	 */
	private void setChattingFunctionVisible(boolean visible) {
		final ScalableLayout topPane = (ScalableLayout) findViewById(R.id.topPane);
		final Button myPartiInfo = (Button) findViewById(R.id.myPartiInfo);
		if (topPane == null || myPartiInfo == null) return;
		
		LayoutParams param = topPane.getChildLayoutParams(myPartiInfo);
		
		if (visible) {
			// With chatting shown the button is narrowed to 329 scale units so it sits beside
			// myChatting in the same row.
			topPane.moveChildView(myPartiInfo, param.getScale_Left(), param.getScale_Top(), 329.f, param.getScale_Height());
			myPartiInfo.setBackgroundResource(R.drawable.setting_my_coupon_bt);
			findViewById(R.id.myChatting).setVisibility(View.VISIBLE);
			findViewById(R.id.chattingPane).setVisibility(View.VISIBLE);
		} else {
			// Without chatting the button widens to 663 units to cover the row left empty by the
			// hidden myChatting.
			topPane.moveChildView(myPartiInfo, param.getScale_Left(), param.getScale_Top(), 663.f, param.getScale_Height());
			findViewById(R.id.myChatting).setVisibility(View.GONE);
			findViewById(R.id.chattingPane).setVisibility(View.GONE);
			myPartiInfo.setBackgroundResource(R.drawable.participation_button);
		}
		// The click effect is applied again because the background resource was just replaced.
		ViewUtil.setClickEffect(myPartiInfo);
	}
	
	/**
	 * Shows chatting at once, then hides it if the server says the "chatting" function is off; a
	 * missing "result" key counts as enabled.
	 */
	private void initChatting() {
		setChattingFunctionVisible(true);
		
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {
			protected Bundle doInBackground(Object... params) {
				return new PublicDB(getApplicationContext()).isEnableFunction("chatting");
			}
			
			@Override
			protected void onPostExecute(Bundle result) {
				boolean isEnable = BundleUtil.getBoolean(result, "result", true);
				setChattingFunctionVisible(isEnable);
			}
		});
	}
	
	/**
	 * Wires the two ad buttons and starts two offer-wall tasks in parallel; their results are
	 * handled inside those task classes.
	 */
	private void initOfferWall() {
		View adWallButton = findViewById(R.id.adWallButton);
		adWallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobiUtil.showAdWall(getRootParent());
			}
		});
		ViewUtil.setClickEffect(adWallButton);
		
		View adPlayButton = findViewById(R.id.adPlayButton);
		adPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobiUtil.showAdPlay(getRootParent());
			}
		});
		ViewUtil.setClickEffect(adPlayButton);
		
		MobiUtil.parallelExecuteAsyncTask(new IgaOfferWallTask(this));
		MobiUtil.parallelExecuteAsyncTask(new AppangOfferWallTask(this));
	}

	/**
	 * Once a nickname exists the field is locked and the save button hidden, so a nickname can
	 * only be set once from this screen; with none the field stays editable and empty.
	 */
	void setNickButton() {
		if (TextUtils.isEmpty(MobiApplication.USER_NICK)) {
			txtNick.setText("");
		} else {
			txtNick.setText(MobiApplication.USER_NICK);
			btNocikset.setVisibility(View.GONE);
			txtNick.setFocusable(false);
			txtNick.setClickable(false);
		} 
	}
	
	/**
	 * Shows the admin panel with the installed version and the current update version; the update
	 * button's listener reads the version_admin field.
	 */
	private void setAdmin() {
		((ScalableLayout) findViewById(R.id.admin)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txtVer_admin)).setText("관리자 버전입니다. 현재 어플 버전은 "+MobiUtil.getAppVersionName(getRootParent())+" 입니다");
		((EditText) findViewById(R.id.version_admin)).setText(MobiApplication.UPDATE_VERSION);
		((Button) findViewById(R.id.update_admin)).setOnClickListener(new SetAdminClickListener((EditText) findViewById(R.id.version_admin), this));
	}
	
	private void closeAdmin() {
		((ScalableLayout) findViewById(R.id.admin)).setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// Back presses go to the parent activity, which owns navigation for this embedded screen.
		getParent().onBackPressed();
	}
	
	@Override
	protected void onResume() {
		// initPoint also runs in onCreate, so on first launch the point lookup runs twice, once
		// from each method.
		if (AppConfig.DEBUG) Log.d(TAG, "onResume");
		super.onResume();
		
		initChattingEnable();
		initPoint();
		
		// nowChattingReload is non-null only between onResume and onPause, so code that runs it
		// triggers a restriction recheck only while this screen is in the foreground.
		nowChattingReload = new Runnable() {
			@Override
			public void run() {
				checkNowChatting();
			}
		};
		checkNowChatting();
		
		// Reads the parent's intent because this activity is embedded; after opening the shop the
		// extras are cleared so the next resume does not open it again.
		Intent intent = getParent().getIntent();
		if (intent == null) return;
		if (TextUtils.isEmpty(intent.getStringExtra("shop"))) return;
		openShop(getRootParent());
		MobiUtil.clearAllIntentExtras(getParent());
	}
	
	/**
	 * Shows the touch-blocking restriction overlay while ChattingDB reports an active chat and
	 * hides it otherwise; does nothing if the overlay view is not found.
	 */
	private void checkNowChatting() {
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				return new ChattingDB(getApplicationContext()).isNowChatting();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				View restrictPane = findViewById(R.id.restrictPane);
				if (restrictPane == null) return;
				
				if (result) {
					restrictPane.setVisibility(View.VISIBLE);
				} else {
					restrictPane.setVisibility(View.GONE);
				}
			}
		});
	}
	
	public static Runnable nowChattingReload;
	
	/**
	 * Shows the locally saved chatting setting (default on); only when no local value has ever
	 * been saved is the server asked for it.
	 */
	private void initChattingEnable() {
		PreferenceUtil pref = PreferenceUtil.with(getRootParent());
		checkSlideButton(findViewById(R.id.chattingSlideButton), pref.get("chatting_enable", true));
		
		if (!pref.has("chatting_enable")) {
			MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {
				@Override
				protected Bundle doInBackground(Object... params) {
					return new ChattingDB(getApplicationContext()).getChattingEnable();
				}
				
				@Override
				protected void onPostExecute(Bundle b) {
					super.onPostExecute(b);
					// Server value "1" turns the switch on, any other non-empty value turns it
					// off, and an empty or missing value keeps it on.
					String isUse = b.getString("data");
					
					boolean use = true;
					if (!TextUtils.isEmpty(isUse)) {
						use = isUse.equals("1") ? true : false;
					}
					
					View chattingSlideButton = findViewById(R.id.chattingSlideButton);
					checkSlideButton(chattingSlideButton, use);
				}
			});
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (AppConfig.DEBUG) Log.d(TAG, "onpause");
		nowChattingReload = null;
	}

	/**
	 * Ignores null and non-SwitchButton views, so callers can pass findViewById results directly.
	 */
	private void checkSlideButton(View button, boolean checked) {
		if (button == null || !(button instanceof SwitchButton)) return;
		
		((SwitchButton) button).setChecked(checked);
	}

	@SuppressWarnings("unused")
	public void onCheckChanged(final View button, 
				boolean isChecked) {
		// The SwitchButton cast is used only by the auto-reserve branch.
		final SwitchButton switchButton = (SwitchButton) button;
		final PreferenceUtil pref = PreferenceUtil.with(getParent());
		switch (button.getId()) {
		case R.id.igaPushSlideButton:
			pref.put("push", isChecked);
			// Besides saving the preference, this switch also turns the push service of the
			// imported live-ops library on or off.
			IgawLiveOps.enableService(getRootParent(), isChecked);
			break;
		case R.id.mobiPushSlideButton:
			pref.put("pushnanum", isChecked);
			break;
		case R.id.lockscreenSlideButton:
			LockScreenService.setEnabled(getRootParent(), isChecked);
			break;
		case R.id.chattingPushSlideButton:
			pref.put("chatting_push_enable", isChecked);
			break;
		case R.id.launchPushSlideButton:
			pref.put("launch_push_enable", isChecked);
			break;
		case R.id.couponAlertSlideButton:
			pref.put("coupon_alert_enable", isChecked);
			break;
		case R.id.chattingSlideButton:
			// before ends up true when a change must be sent: either no value is stored yet, or
			// the new state differs from the stored one. Example: stored true and switched to
			// false gives true, so a task runs; stored true and switched to true gives false and
			// nothing is sent.
			boolean before;
			if (pref.has("chatting_enable")) {
				before = pref.get("chatting_enable", true);
				if (isChecked != before) {
					before = true;
				} else {
					before = false;
				}
			} else {
				before = true;
			}
			
			if (before) {
				// The switch is disabled before the task starts so it cannot be toggled again
				// while the change is being sent; the task receives the button and pref to finish
				// the update.
				button.setEnabled(false);
				MobiUtil.parallelExecuteAsyncTask(new ChattingEnableTask(this, isChecked, button, pref));
			}
			break;
		case R.id.autoReserve :
			setAutoReserveEnable(switchButton, isChecked);
			break;
		}
	};
	
	/**
	 * Turning auto-reserve on first requires the user to complete the selection dialog; turning it
	 * off sends an empty list straight away.
	 */
	private void setAutoReserveEnable(final SwitchButton switchButton, final boolean enable) {
		if (enable) {
			AutoReserveDialog.show(getRootParent(), new OnAutoReserveDismissListener() {
				@Override
				public void onAutoReserveDismiss(Dialog dialog,
						boolean complete, ArrayList<String> gfs) {
					if (!complete) {
						// Reverting the switch with the listener detached stops this
						// setChecked(false) from re-entering onCheckChanged and sending a disable
						// request for a change that never took effect.
						switchButton.setOnCheckedChangeListener(null);
						switchButton.setChecked(false);
						switchButton.setOnCheckedChangeListener(NewSettingActivity.this);
					} else {
						setAutoReserveEnableProc(switchButton, true, gfs);
					}
				}
			});
		} else {
			setAutoReserveEnableProc(switchButton, false, new ArrayList<String>());
		}
	}
	
	private void setAutoReserveEnableProc(final SwitchButton switchButton, final boolean enable, final ArrayList<String> autoReserveList) {
		MobiUtil.parallelExecuteAsyncTask(new AutoReserveTask(this, enable, autoReserveList, switchButton));
	}

	/**
	 * Sends the nickname currently in txtNick and passes the response to ResponseHelper, which
	 * calls UpdateUserNickSuccessListener when the call succeeds.
	 */
	class UpdateUserNickTask extends AsyncTask<Integer, Integer, Bundle> {
		final NewSettingActivity activity = NewSettingActivity.this;

		@Override
		protected Bundle doInBackground(Integer... params) {
			return new MemberDB(getApplicationContext()).
					setUserNick(txtNick.getText().toString());
		}
		
		@Override
		protected void onPostExecute(Bundle result) {
			ResponseHelper.with(getRootParent())
			.completed(new UpdateUserNickSuccessListener(this)).execute(result);
		}
	}
	
	/**
	 * Looks up the support address in the background; with none configured it shows a retry toast,
	 * otherwise it opens a mail chooser pre-filled with the user's ID and phone number.
	 */
	private void sendMail() {
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, String>() {
			@Override
			protected String doInBackground(Object... params) {
				return new PublicDB(getApplicationContext()).getString("manager_email");
			}
			
			@Override
			protected void onPostExecute(String managerEmail) {
				super.onPostExecute(managerEmail);
				
				if (TextUtils.isEmpty(managerEmail)) {
					Toast.makeText(getRootParent(), "잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				} else {
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { managerEmail });
					// 제목
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
									"MOBI 문의 메일입니다 ");
					// 내용
					emailIntent
							.putExtra(
									android.content.Intent.EXTRA_TEXT,
									"MOBI ID : " + MobiApplication.USER_ID
											+ "\n핸드폰 번호 : "
											+ MobiApplication.PhoneNum
											+ "\n문의내용 : "
											+ "\n");
					// With no app able to handle the send intent, ActivityNotFoundException is
					// caught and a toast is shown instead of crashing.
					try {
						startActivity(Intent.createChooser(emailIntent,
								"Send mail..."));
					} catch (android.content.ActivityNotFoundException ex) {
						Toast.makeText(getRootParent(), "메일 앱이 설치되어 있지 않습니다.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * 닉네임 필터링
	 * @param nick - 닉네임
	 */
	private String getNicknameFilteringMsg(String nick) {
		// Returns the first failing rule's message, or an empty string when the nickname passes.
		// Checks run in order: reserved words (only the listed letter cases match), then
		// disallowed characters, then minimum length. Example: "ab!" fails the character check,
		// "a" fails the length check, and "abc" returns "".
		Pattern pattern = Pattern.compile("모비|MOBI|mobi|Mobi|관리자|운영자|ADMIN|admin|Admin");
		Matcher matcher = pattern.matcher(nick);
		
		if (matcher.find()) {
			return "사용할 수 없는 단어가 포함되어 있습니다.";
		} else {
			pattern = Pattern.compile("[^(가-힣a-zA-Z0-9)]");
			matcher = pattern.matcher(nick);
			if (matcher.find()) {
				return  "특수문자는 닉네임에 포함될 수 없습니다.";
			} else {
				if (nick.length() < 2) {
					return "닉네임을 최소 2자이상 입력해주십시오.";
				} else {
					return "";
				}
			}
		}
	}
	
	private void setNickname() {
		// Spaces are removed from the field itself first, so "a b" is both checked and saved as
		// "ab".
		txtNick.setText(txtNick.getText().toString().replaceAll(" ", ""));
		txtNick.refreshDrawableState();
		String nick = txtNick.getText().toString();
		String msg = getNicknameFilteringMsg(nick);
		
		if (!TextUtils.isEmpty(msg)) {
			MobiUtil.showDialog(getRootParent(), msg);
		} else {
			// Because the nickname cannot be changed later, the update task starts only after the
			// user confirms; cancelling does nothing.
			MobiUtil.showConfirm(getRootParent(), "한번 설정한 닉네임은 변경할수 없습니다.",
					new OnConfirmListener() {
				@Override
				public void onConfirm(DialogInterface dialog) {
					new UpdateUserNickTask().execute();
				}

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		}
	}
	
	/**
	 * Compares the installed version name with the store version as exact strings: if either is
	 * empty, the update button is hidden; any difference (for example "1.2.0" against "1.2.1")
	 * marks an update as needed; equal strings show the latest-version text with the off
	 * background and no click listener.
	 */
	private void initVersion() {
		
		TextView txtVer = null;
		TextView textVerInfo = null;
		Button updateButton = null;
		
		txtVer = ((TextView)findViewById(R.id.txtVer));
		updateButton = (Button)findViewById(R.id.updateButton);
		ViewUtil.setClickEffect(updateButton);

		txtVer.setText("(" + MobiUtil.getAppVersionName(getRootParent()) + ")");

		textVerInfo = ((TextView)findViewById(R.id.verInfo));
		String googVer = MobiUtil.getGooglePlayVersion(getRootParent());
		String myVersion = MobiUtil.getAppVersionName(getRootParent());
		
		if ( TextUtils.isEmpty(myVersion) || TextUtils.isEmpty(googVer) ) {
			textVerInfo.setText("");
			updateButton.setVisibility(View.GONE);
			return;
		}
		
		if ( !myVersion.equals(googVer) ) {
			textVerInfo.setText("업데이트 필요");
			updateButton.setBackgroundResource(R.drawable.update_bt);
			updateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final String apkUrl = "https://play.google.com/store/apps/details?id=com.ha.mobi&hl=ko";
					// The store page opened depends on AppConfig.APP_STORE; any other value opens
					// the default store page.
					if(AppConfig.APP_STORE == "ONE_STORE"){
						MobiUtil.open(getRootParent(), "http://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000689879");
					}else{
						MobiUtil.open(getRootParent(), apkUrl);
					}
				}
			});
		} else {
			textVerInfo.setText("");
			textVerInfo.setText("최신 버전");
			updateButton.setBackgroundResource(R.drawable.update_bt_off);
		}
	}
	
	/**
	 * Point loading and display are handled entirely by InitPointTask.
	 */
	private void initPoint() {
		MobiUtil.parallelExecuteAsyncTask(new InitPointTask(this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnicksave:
			setNickname();
			break;
		case R.id.btuseinfo:
			HaWebViewActivity.start(getRootParent(), "http://m.service.example/mobi_policy1.php");
			break;

		case R.id.myChatting:
			// Opens my-chatting only after MobiUtil.checkFunction reports the "my_chatting"
			// function is available.
			MobiUtil.checkFunction(getRootParent(), "my_chatting", new ChattingSuccessListener());
			break;
		case R.id.notice:
			NewMainActivity.changeTab(getRootParent(), NoticeActivity.class);
			break;
		case R.id.ontToOne:
			TitleWebViewActivity.startQna(getRootParent());
			break;
		case R.id.faq:
			TitleWebViewActivity.startFAQ(getRootParent());
			break;
		case R.id.inquiry:
			sendMail();
			break;
	default:
		break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		onCheckChanged(buttonView, isChecked);
	}
}
