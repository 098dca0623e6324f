/*
 * Builds a settings screen hosted inside a parent activity. It wires account, support, offerwall,
 * shop and admin buttons, and binds switches to stored preferences. onCreate sets up views
 * synchronously, then starts parallel background tasks whose onPostExecute callbacks update views
 * on the UI thread. Every switch change goes through onCheckedChanged into onCheckChanged, which
 * saves the preference; the chatting and auto-reserve switches also call the server, and
 * auto-reserve reverts on failure. onResume reloads points and chatting state and reacts to extras
 * on the parent's intent.
 */
package com.ha.mobi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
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
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.mobi.board.util.ProgressDialogTask;
import com.ha.mobi.customview.ScalableLayout;
import com.ha.mobi.data.CashUserData;
import com.ha.mobi.data.DBResultData;
import com.ha.mobi.data.MobiData;
import com.ha.mobi.db.CashDB;
import com.ha.mobi.db.ChattingDB;
import com.ha.mobi.db.GameDB;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.dialog.AutoReserveDialog;
import com.ha.mobi.dialog.ConfirmListener;
import com.ha.mobi.dialog.MobiDialog.OnOkClickListener;
import com.ha.mobi.dialog.SignoutDialog;
import com.ha.mobi.dialog.SmsAuthDialog;
import com.ha.mobi.receiver.ScreenService;
import com.ha.mobi.util.BackHandler;
import com.ha.mobi.util.CheckFunctionTask;
import com.ha.mobi.util.DBBundleExecutor;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.PreferenceUtil;
import com.ha.mobi.util.ViewUtil;
import com.igaworks.liveops.IgawLiveOps;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingActivity extends Activity implements OnClickListener, OnCheckedChangeListener{

	private static final String TAG = "SettingActivity";
	
	/**
	 * Receives every back press, because onBackPressed delegates here without calling super, so
	 * the default finish never runs from this activity.
	 */
	private BackHandler backPressCloseHandler;
	/**
	 * SMS-auth button. It is hidden when MobiApplication.AUTH_SMS is already true, and only
	 * otherwise gets this activity as its click listener.
	 */
	private Button button;
	/**
	 * Nickname save button, hidden by setNickButton once a nickname exists.
	 */
	private Button btNocikset;
	private View btOut;
    /**
     * Nickname input. setNickname strips its spaces and validates it, and UpdateUserNickTask sends
     * its text as the new nickname.
     */
    EditText txtNick;
    private View btuseinfo;
    /**
     * Shows MobiApplication.PhoneNum; it is set again after a successful SMS auth.
     */
    TextView txtPnum;
    /**
     * Written by initPoint's background step, then read by its onPostExecute and by the click
     * listeners it installs. It keeps the last loaded value between loads.
     */
    private CashUserData cashUserData;
    /**
     * Looked up lazily by initShopButton if not already set.
     */
    private View shopButton;


	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        MobiUtil.initStrictMode();
        backPressCloseHandler = new BackHandler(this, 5);
        
        // These entry buttons use this activity as listener, so onClick dispatches on their view
        // ids.
        View myChattingButton = (View)findViewById(R.id.myChatting);
        myChattingButton.setOnClickListener(this);
        MobiUtil.setTouchEffect(myChattingButton);
        
        View myCouponButton = (View)findViewById(R.id.myPartiInfo);
        myCouponButton.setOnClickListener(this);
        MobiUtil.setTouchEffect(myCouponButton);
        
        View noticeButton = (View)findViewById(R.id.notice);
        noticeButton.setOnClickListener(this);
        MobiUtil.setTouchEffect(noticeButton);
        
        View oneToOneButton = (View)findViewById(R.id.ontToOne);
        oneToOneButton.setOnClickListener(this);
        MobiUtil.setTouchEffect(oneToOneButton);
        
        View faqButton = (View)findViewById(R.id.faq);
        faqButton.setOnClickListener(this);
        MobiUtil.setTouchEffect(faqButton);
        
        View inquiryButton = (View)findViewById(R.id.inquiry);
        inquiryButton.setOnClickListener(this);
        MobiUtil.setTouchEffect(inquiryButton);
        
        btuseinfo = findViewById(R.id.btuseinfo);
        btuseinfo.setOnClickListener(this);

        
        btOut = findViewById(R.id.btout);
        btOut.setOnClickListener(this);


		txtPnum = (TextView)findViewById(R.id.pNum);
		txtPnum.setText(MobiApplication.PhoneNum);
		
		button = (Button)findViewById(R.id.btAuthSms);
		MobiUtil.setTouchEffect(findViewById(R.id.btAuthSms));
		// Once SMS auth is done the button is hidden and never gets a listener, so its onClick
		// case cannot fire.
		if(MobiApplication.AUTH_SMS){
			button.setVisibility(View.GONE);
		}else{
			button.setOnClickListener(this);	
		}
		
		btNocikset = (Button)findViewById(R.id.btnicksave);
		MobiUtil.setTouchEffect(findViewById(R.id.btnicksave));
		btNocikset.setOnClickListener(this);
		txtNick = (EditText)findViewById(R.id.pNick);
		txtNick.setBackgroundColor(Color.TRANSPARENT);
		
		// Must run after txtNick and btNocikset are assigned, since setNickButton uses both.
		setNickButton();

        PreferenceUtil prefUtil = PreferenceUtil.with(this);
        // Each call applies the stored preference (default true) before attaching the listener, so
        // this initial state does not reach onCheckChanged. The first call also creates
        // switchButtonInitList and topPane, which the post below relies on.
        initSlideButton(R.id.igaPushSlideButton, "push", true);
        initSlideButton(R.id.mobiPushSlideButton, "pushnanum", true);
        initSlideButton(R.id.chattingPushSlideButton, "chatting_push_enable", true);
        initSlideButton(R.id.chattingSlideButton, "chatting_enable", true);
        initSlideButton(R.id.launchPushSlideButton, "launch_push_enable", true);
        initSlideButton(R.id.couponAlertSlideButton, "coupon_alert_enable", true);
        // The global is loaded from the preference before the lockscreen switch is set, so the
        // switch and MobiApplication.LOCKSCREEN_ENABLE start out equal.
        MobiApplication.LOCKSCREEN_ENABLE = prefUtil.get("lockscreen_enable", true);
        initSlideButton(R.id.lockscreenSlideButton, "lockscreen_enable", MobiApplication.LOCKSCREEN_ENABLE);
        // Auto-reserve has no preference key. Its state comes from MobiApplication.AUTO_RESERVE
        // and is set before initSlideButton attaches the listener; the null key skips the
        // preference lookup.
        SwitchButton autoReserveSlideButton = (SwitchButton)findViewById(R.id.autoReserve);
        autoReserveSlideButton.setChecked(MobiApplication.AUTO_RESERVE);
        initSlideButton(R.id.autoReserve, null, false);
        
        // Posting defers the queued sizing runnables until onCreate has returned and the layout is
        // attached, so ViewUtil.getScale sees the real scale.
        topPane.post(new Runnable() {
			@Override
			public void run() {
				for(int i=0; i<switchButtonInitList.size(); i++){
					switchButtonInitList.get(i).run();
				}
			}
		});
        
        // Admin controls are shown or hidden only here, from the global flag at creation time.
        boolean bAdmin = MobiApplication.ADMIN;
        if(bAdmin){
        	SetAdmin();
        }
        else
        	CloseAdmin();
        
        // initPoint runs again in onResume, so on first start the point data is loaded twice.
        initVersion();
        initPoint();
        initOfferWall();
        initChatting();
        
    	// Returning true consumes every touch, so while checkNowChatting keeps this pane visible
    	// the views underneath get no input.
    	findViewById(R.id.restrictPane).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
    	
        // If the server returns an empty message, the layout's own text stays in place.
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return new PublicDB(getApplicationContext()).getString("setting_activity_chatting_restrict_msg");
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(!TextUtils.isEmpty(result)) {
					((TextView)findViewById(R.id.restrictMsg)).setText(result);
				}
			}
		});
    	
    	initShopButton();
    }
    
    /**
     * Gives the shop button a listener that calls openShop; onResume can also call openShop
     * directly.
     */
    private void initShopButton() {
    	if(shopButton == null) {
    		shopButton = findViewById(R.id.shop);
    	}
    	shopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openShop();
			}
		});
    	MobiUtil.setTouchEffect(shopButton);
    }
    
    /**
     * Fetches the shop link in the background behind a progress task. An empty result shows a
     * connection-error dialog; otherwise the link is opened.
     */
    private void openShop() {
    	MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(SettingActivity.this, "데이터를 불러오는 중입니다...") {
    		@Override
    		protected String doInBackground(Void... params) {
    			return new PublicDB(getApplicationContext()).getString("setting_activity_shop_link");
    		}
    		
    		@Override
    		protected void onPostExecute(String result) {
    			super.onPostExecute(result);
    			if(TextUtils.isEmpty(result)) {
    				MobiUtil.showDialog(SettingActivity.this, "서버와의 접속이 원활하지 않습니다.");
    			}else {
    				MobiUtil.openUrl(SettingActivity.this, result);
    			}
    		}
    	});
    }
    
    /**
     * Shared setup for every switch. It lazily creates the runnable list and topPane, applies the
     * stored value when a key is given, queues a sizing step, and attaches this activity as
     * listener last.
     */
    private void initSlideButton(int resId, String key, boolean def) {
    	
    	if(switchButtonInitList == null){
    		switchButtonInitList = new ArrayList<Runnable>(); 
    	}
    	if(topPane == null) {
    		topPane = (ScalableLayout)findViewById(R.id.topPane);
    	}
    	final SwitchButton switchButton = (SwitchButton)findViewById(resId);
    	if(!TextUtils.isEmpty(key)) {
    		checkSlideButton(switchButton, PreferenceUtil.with(this).get(key, def));
    	}

    	// Thumb and radius sizes depend on the layout scale, known only after layout
    	switchButtonInitList.add(new Runnable() {
    		@Override
    		public void run() {
    			// Example: with scale 1.5 the thumb margin is 3 on each side, the thumb is 69 by
    			// 69, and the back radius is 42.
    			float scale = ViewUtil.getScale(topPane);
    			switchButton.setThumbMargin(2*scale, 2*scale, 2*scale, 2*scale);
    			switchButton.setThumbSize(46*scale, 46*scale);
    			switchButton.setBackRadius(28*scale);
    		}
		});
        
        switchButton.setOnCheckedChangeListener(this);
    }

	/**
	 * Does nothing if topPane or myPartiInfo is missing. Otherwise it keeps the coupon button's
	 * left, top and height and sets only its width: 329 when chatting is shown, 663 when hidden.
	 * It also swaps its background and toggles the chatting button and pane.
	 */
	private void setChattingFunctionVisible(boolean flag) {
    	ScalableLayout topPane = (ScalableLayout)findViewById(R.id.topPane);
    	View myCoupon = findViewById(R.id.myPartiInfo);
    	if(topPane != null && myCoupon != null) {
    		ScalableLayout.LayoutParams myCouponLp = topPane.getChildLayoutParams(myCoupon);
    		if(flag) {
    			topPane.moveChildView(myCoupon, myCouponLp.getScale_Left(),myCouponLp.getScale_Top(), 329, myCouponLp.getScale_Height());
    			myCoupon.setBackgroundResource(R.drawable.setting_my_coupon_bt);
    			findViewById(R.id.myChatting).setVisibility(View.VISIBLE);
    			findViewById(R.id.chattingPane).setVisibility(View.VISIBLE);
    		}else {
    			topPane.moveChildView(myCoupon, myCouponLp.getScale_Left(),myCouponLp.getScale_Top(), 663, myCouponLp.getScale_Height());
    			findViewById(R.id.myChatting).setVisibility(View.GONE);
    			findViewById(R.id.chattingPane).setVisibility(View.GONE);
    			myCoupon.setBackgroundResource(R.drawable.participation_button);
    		}
    	}
    }
    
    /**
     * Shows the chatting entries right away, then lets the server's "chatting" function flag
     * decide whether they stay.
     */
    private void initChatting() {
    	setChattingFunctionVisible(true);
    	MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, DBResultData>() {
			@Override
			protected DBResultData doInBackground(Void... params) {
				return new PublicDB(getApplicationContext()).isEnableFunction("chatting");
			}
			
			@Override
			protected void onPostExecute(DBResultData result) {
				setChattingFunctionVisible(result.result);
			}
		});
    }
    
    /**
     * The ad wall and ad play buttons are wired at once. The two offerwall buttons get no listener
     * from here until their server checks finish.
     */
    private void initOfferWall() {
    	View igaButton = findViewById(R.id.adWallButton);
    	igaButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobiUtil.showAdWall(SettingActivity.this);
			}
		});
    	MobiUtil.setTouchEffect(igaButton);
    	
    	View adPlayButton = findViewById(R.id.adPlayButton);
    	adPlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobiUtil.showAdPlay(SettingActivity.this);
			}
		});
    	MobiUtil.setTouchEffect(adPlayButton);
    	
    	// Four outcomes for offerwall 0: enabled with a message shows the message and opens the
    	// offerwall on OK; enabled without one opens it directly; disabled shows the server
    	// message, or a generic error if there is none.
    	MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, DBResultData>() {
			@Override
			protected DBResultData doInBackground(Void... params) {
				return new PublicDB(getApplicationContext()).isEnableFunction("iga_offerwall");
			}
			
			@Override
			protected void onPostExecute(final DBResultData result) {
				View igaOfferWallButton = findViewById(R.id.igaOfferWallButton);
				OnClickListener listener = null;
				if(result.result){
					if(!TextUtils.isEmpty(result.msg)) {
						listener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobiUtil.showDialog(SettingActivity.this, result.msg).setOnOkClickListener(new OnOkClickListener() {
									@Override
									public void onOkClick(Dialog dialog) {
										dialog.dismiss();
										MobiUtil.showOfferwall(SettingActivity.this, 0);
									}
								});
							}
						};
					}else{
						listener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobiUtil.showOfferwall(SettingActivity.this, 0);
							}
						};
					}
				}else{
					if(!TextUtils.isEmpty(result.msg)) {
						listener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobiUtil.showDialog(SettingActivity.this, result.msg);
							}
						};
					}else {
						listener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobiUtil.showDialog(SettingActivity.this, "오류가 발생하였습니다.\n모비 재실행 후에 다시 시도해주세요");
							}
						};
					}
				}
				if(listener != null && igaOfferWallButton != null) {
					igaOfferWallButton.setOnClickListener(listener);
					MobiUtil.setTouchEffect(igaOfferWallButton);
				}
				
			}
		});
    	
    	// Same four-way handling as the task above, but for offerwall index 1 and its own button.
    	MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, DBResultData>() {
			@Override
			protected DBResultData doInBackground(Void... params) {
				return new PublicDB(getApplicationContext()).isEnableFunction("appang_offerwall");
			}
			
			@Override
			protected void onPostExecute(final DBResultData result) {
				View appangOfferWallButton = findViewById(R.id.appangOfferWallButton);
				OnClickListener listener = null;
				if(result.result){
					if(!TextUtils.isEmpty(result.msg)) {
						listener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobiUtil.showDialog(SettingActivity.this, result.msg).setOnOkClickListener(new OnOkClickListener() {
									@Override
									public void onOkClick(Dialog dialog) {
										dialog.dismiss();
										MobiUtil.showOfferwall(SettingActivity.this, 1);
									}
								});
							}
						};
					}else{
						listener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobiUtil.showOfferwall(SettingActivity.this, 1);
							}
						};
					}
				}else{
					if(!TextUtils.isEmpty(result.msg)) {
						listener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobiUtil.showDialog(SettingActivity.this, result.msg);
							}
						};
					}else {
						listener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobiUtil.showDialog(SettingActivity.this, "오류가 발생하였습니다.\n모비 재실행 후에 다시 시도해주세요");
							}
						};
					}
				}
				if(listener != null && appangOfferWallButton != null) {
					appangOfferWallButton.setOnClickListener(listener);
					MobiUtil.setTouchEffect(appangOfferWallButton);
				}
				
			}
		});
    }
    
    /**
     * An empty nickname clears the field and leaves the save button usable. A set nickname is
     * shown read-only with the save button hidden, so it can be submitted only once per screen.
     * Nothing here re-enables the field.
     */
    private void setNickButton(){
    	String Nick= MobiApplication.USER_NICK;
		if(TextUtils.isEmpty(Nick)){
			txtNick.setText("");
		}else{
			txtNick.setText(Nick);
			btNocikset.setVisibility(View.GONE);
			txtNick.setFocusable(false);
			txtNick.setClickable(false);
			
		}
    }
    /**
     * Shows the admin pane with the installed version name and MobiApplication.UPDATE_VERSION
     * prefilled. The update button routes to onClick's update_admin case.
     */
    private void SetAdmin(){
    	ScalableLayout admin = (ScalableLayout)findViewById(R.id.admin);
    	admin.setVisibility(View.VISIBLE);
    	
        TextView txtVer_Admin = (TextView)findViewById(R.id.txtVer_admin);
        String version = MobiUtil.getVersionName(this);
        txtVer_Admin.setText("관리자 버전입니다. 현재 어플 버전은 "+version+" 입니다");
        
        EditText version_admin = (EditText)findViewById(R.id.version_admin);
        version_admin.setText(MobiApplication.UPDATE_VERSION);
        
        Button update_admin = (Button)findViewById(R.id.update_admin);
        update_admin.setOnClickListener(this);

    }
    
    /**
     * Hides the admin pane for non-admin users.
     */
    private void CloseAdmin(){
    	ScalableLayout admin = (ScalableLayout)findViewById(R.id.admin);
    	admin.setVisibility(View.GONE);
    }
    
    @Override
    public void onBackPressed(){
    	backPressCloseHandler.onBackPressed();
    }

	/**
	 * Runs on every return to this screen. It re-syncs the chatting switch and points, and
	 * publishes nowChattingReload; that field is public static, so other classes can re-run the
	 * chatting check while this screen is resumed.
	 */
	@Override
	protected void onResume() {
		if (MobiData.DEBUG) {
			Log.d("SettingActivity", "onResume");
		}
		super.onResume();
		initChattingEnable();
		initPoint();
		nowChattingReload = new Runnable() {
			@Override
			public void run() {
				checkNowChatting();
			}
		};
		checkNowChatting();


		// Reads the extras of the parent activity's intent, not this one's. A non-empty "shop"
		// extra opens the shop once, and clearing the extras stops it from reopening on the next
		// resume.
		Intent intent = getParent().getIntent();
		if(intent != null) {
			String shop = intent.getStringExtra("shop");
			if(!TextUtils.isEmpty(shop)) {
				openShop();
				MobiUtil.clearAllIntentExtras(getParent());
			}
		}
	}
	
	/**
	 * Shows the touch-blocking restrictPane while ChattingDB reports an ongoing chat, and hides it
	 * otherwise.
	 */
	private void checkNowChatting() {
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return new ChattingDB(getApplicationContext()).isNowChatting();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				View restrictPane = findViewById(R.id.restrictPane);
				if(restrictPane != null) {
					if(result) {
						restrictPane.setVisibility(View.VISIBLE);
					}else {
						restrictPane.setVisibility(View.GONE);
					}
				}
			}
		});
	}
    
    /**
     * Applies the stored chatting preference (default true). If none was ever stored, it asks the
     * server: a non-empty value of "1" checks the switch, any other non-empty value unchecks it,
     * and an empty value changes nothing.
     */
    private void initChattingEnable() {
    	PreferenceUtil prefUtil = PreferenceUtil.with(this);
    	checkSlideButton(findViewById(R.id.chattingSlideButton), prefUtil.get("chatting_enable", true));
    	if(!prefUtil.has("chatting_enable")) {
    		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, DBResultData>() {
    			@Override
    			protected DBResultData doInBackground(Void... params) {
    				return new ChattingDB(getApplicationContext()).getChattingEnable();
    			}
    			
    			@Override
    			protected void onPostExecute(DBResultData result) {
    				super.onPostExecute(result);
    				if(!TextUtils.isEmpty(result.data)) {
    					boolean enable = result.data.equals("1");
    					// The listener is already attached by now, so a state change here enters
    					// onCheckChanged. With no stored preference, that case sends the value
    					// back to the server.
    					checkSlideButton(findViewById(R.id.chattingSlideButton), enable);
    				}
    			}
    		});
    	}
    }
    
	/**
	 * Clearing the static runnable means outside callers find nothing to run while this screen is
	 * paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (MobiData.DEBUG) {
			Log.d("SettingActivity", "onpause");
		}
		nowChattingReload = null;
	}
    
	/**
	 * Set in onResume and cleared in onPause, so it is non-null only while this screen is resumed.
	 */
	public static Runnable nowChattingReload = null;
	/**
	 * Sizing runnables queued by initSlideButton and run once by the post in onCreate.
	 */
	ArrayList<Runnable> switchButtonInitList;
	ScalableLayout topPane;
	
	/**
	 * Ignores null views and anything that is not a SwitchButton. If the state changes and a
	 * listener is attached, setChecked triggers it.
	 */
	private void checkSlideButton(View v, boolean isChecked) {
		if(v != null && (v instanceof SwitchButton)) {
			SwitchButton button = (SwitchButton)v;
			button.setChecked(isChecked);
		}
	}
	
	
	/**
	 * Preferences are read and written through the parent activity's context. Each switch maps to
	 * one preference key, and some cases also act right away.
	 */
	public void onCheckChanged(View view, final boolean isChecked) {
		final SwitchButton switchButton = (SwitchButton)view;
		final PreferenceUtil prefUtil = PreferenceUtil.with(getParent());
		switch (view.getId()) {
		case R.id.lockscreenSlideButton:
 			// The global, the preference and the running screen service are all updated together,
 			// so they agree after each toggle.
 			MobiApplication.LOCKSCREEN_ENABLE = isChecked;
			prefUtil.put("lockscreen_enable", isChecked);
			if(isChecked) {
				ScreenService.start(this);
			}else {
				ScreenService.stop(this);
			}
			break;
		case R.id.chattingSlideButton:
			// Only send to the server when the value differs from the stored one
			boolean setToDB;
			// Example: stored true and switched to false gives false XOR true, which is true, so
			// the value is sent; switched to true gives false, which skips the call. With nothing
			// stored, it always sends.
			if(prefUtil.has("chatting_enable")) {
				setToDB = (isChecked ^ prefUtil.get("chatting_enable", true));
			}else {
				setToDB = true;
			}
			if(setToDB) {
				button.setEnabled(false);
				MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, DBResultData>() {
					@Override
					protected DBResultData doInBackground(Void... params) {
						return new ChattingDB(getApplicationContext()).setChattingEnable(isChecked ? "1" : "0");
					}
					
					@Override
					protected void onPostExecute(DBResultData result) {
						new CheckFunctionTask.SimpleExecuteDBResultData(SettingActivity.this, new Runnable() {
							@Override
							public void run() {
 								// The preference is written only inside the runnable given to
 								// SimpleExecuteDBResultData along with the server result. The
 								// switch itself is not reverted in this case.
 								prefUtil.put("chatting_enable", isChecked);
							}
						}, 1).onGetDBResultData(result);
						button.setEnabled(true);
					}
				});
			}
			break;
		case R.id.chattingPushSlideButton:
			prefUtil.put("chatting_push_enable", isChecked);
			break;
		case R.id.igaPushSlideButton:
			prefUtil.put("push", isChecked);
			// Besides saving the preference, this turns the push library's service on or off to
			// match.
			IgawLiveOps.enableService(this, isChecked);
			break;
		case R.id.launchPushSlideButton:
			prefUtil.put("launch_push_enable", isChecked);
			break;
		case R.id.mobiPushSlideButton:
			prefUtil.put("pushnanum", isChecked);
			break;
		case R.id.couponAlertSlideButton:
			prefUtil.put("coupon_alert_enable", isChecked);
			break;
		case R.id.autoReserve:
			setAutoReserveEnable(switchButton, isChecked);
			break;
		default:
			break;
		}
	}
	    
    /**
     * Turning on opens the auto-reserve dialog. If the user leaves without completing it, the
     * switch is set back to off with the listener detached, so this method is not entered again.
     * Turning off goes straight to the server with a null list.
     */
    private void setAutoReserveEnable(final SwitchButton switchButton, final boolean isChecked) {
    	if(isChecked) {
    		AutoReserveDialog.show(this, new AutoReserveDialog.OnAutoReserveDismissListener() {
    			@Override
    			public void onAutoReserveDismiss(Dialog dialog, boolean isCompleted, ArrayList<String> values) {
    				if(!isCompleted) {
    					switchButton.setOnCheckedChangeListener(null);
    					switchButton.setChecked(false);
    					switchButton.setOnCheckedChangeListener(SettingActivity.this);
    				}else {
    					setAutoReserveEnableProc(switchButton, true, values);
    				}
    			}
    		});
    	}else {
    		setAutoReserveEnableProc(switchButton, false, null);
    	}
     }
    
    /**
     * Sends the new state, plus the chosen values when enabling, through GameDB. On a server
     * failure or connection failure, the switch is flipped back to !enable with the listener
     * detached. Success changes nothing else here, including MobiApplication.AUTO_RESERVE.
     */
    private void setAutoReserveEnableProc(final SwitchButton switchButton, final boolean enable, final ArrayList<String> autoReserveList) {
    	MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Bundle>() {
    		@Override
    		protected Bundle doInBackground(Void... params) {
    			return new GameDB(SettingActivity.this).setAutoReserveEnable(enable, autoReserveList);
    		}
    		
    		@Override
    		protected void onPostExecute(Bundle result) {
    			DBBundleExecutor.with(SettingActivity.this).failedAlert(true).failed(new DBBundleExecutor.OnFailedListener() {
					@Override
					public void onFailed(Context context, Bundle data) {
    					switchButton.setOnCheckedChangeListener(null);
    					switchButton.setChecked(!enable);
    					switchButton.setOnCheckedChangeListener(SettingActivity.this);
					}
				}).connectionFailed(new DBBundleExecutor.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(Context context, Bundle data) {
    					switchButton.setOnCheckedChangeListener(null);
    					switchButton.setChecked(!enable);
    					switchButton.setOnCheckedChangeListener(SettingActivity.this);
					}
				}).execute(result, new DBBundleExecutor.OnSuccessedListener() {
					@Override
					public void onSuccessed(Context context, Bundle data) {
					}
				});
    		}
		});
    	
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btAuthSms:
			// Most entries go through CheckFunctionTask.ready with a function name, and their
			// action runs inside the runnable given to SimpleExecuteDBResultData.
			CheckFunctionTask.getInstance(this).ready("sms_auth", new CheckFunctionTask.SimpleExecuteDBResultData(SettingActivity.this, new Runnable() {
				@Override
				public void run() {
					SmsAuthDialog authDialog = new SmsAuthDialog(SettingActivity.this, new ConfirmListener() {
							@Override
							public void onOk(int requestCode, Object returnData){
								try {
									// The dialog's return value is read through toString and
									// parsed as a boolean. A null returnData throws inside the
									// try, and the catch shows the same failure dialog as a false
									// result.
									if (Boolean.parseBoolean(returnData.toString())) {
										findViewById(R.id.btAuthSms).setVisibility(View.GONE);
										MobiUtil.showDialog(SettingActivity.this, getString(R.string.msg_auth_success));
										MobiApplication.AUTH_SMS = true;
										txtPnum.setText(MobiApplication.PhoneNum);
									} else {
										MobiUtil.showDialog(SettingActivity.this, getString(R.string.msg_authing_fail));
									}
								} catch (Exception e) {
									MobiUtil.showDialog(SettingActivity.this, getString(R.string.msg_authing_fail));
								}
							}

							@Override
							public void onCancel(int requestCode,
									Object returnData) {
								
							}
					});
					authDialog.show();
				}
			})).start();
			break;
		case R.id.btnicksave:
				setNickname();
			break;

		case R.id.myPartiInfo:
			CheckFunctionTask.getInstance(SettingActivity.this).ready("my_parti_info", new CheckFunctionTask.SimpleExecuteDBResultData(SettingActivity.this, new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(SettingActivity.this, MyCouponActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			})).start();
			break;
		case R.id.myChatting:
			CheckFunctionTask.getInstance(SettingActivity.this).ready("my_chatting", new CheckFunctionTask.SimpleExecuteDBResultData(SettingActivity.this, new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(SettingActivity.this, MyChattingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			})).start();
			break;
		case R.id.notice:
			{
				// Switches the parent tab activity to the notice tab through its static instance
				// instead of starting a new activity.
				MainTabActivity listact = MainTabActivity.instance;
				listact.changeTab(NoticeActivity.class);
			}
			break;
		case R.id.ontToOne:
			// This one uses a raw result callback, so the screen opens whatever result.result
			// holds. Only a non-empty msg decides whether a dialog is shown first, with the screen
			// opening when it is dismissed.
			CheckFunctionTask.getInstance(this).ready("one_to_one", new CheckFunctionTask.OnGetDBResultData() {
				@Override
				public void onGetDBResultData(DBResultData result) {
					if(!TextUtils.isEmpty(result.msg)) {
						MobiUtil.showDialog(SettingActivity.this, result.msg).setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Intent intent = new Intent(SettingActivity.this, OneToOneActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							}
						});
					}else {
						Intent intent = new Intent(SettingActivity.this, OneToOneActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}
			}).start();
			break;
		case R.id.faq:
			Intent intent = new Intent(this, FaqActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.inquiry:
			sendMail();
			break;
		case R.id.requestButton:
			// initPoint attaches this activity to requestButton only when the remaining points
			// reach the account minimum. The account URL is then fetched, and an empty result
			// shows a toast instead.
			CheckFunctionTask.getInstance(this).ready("cash_account", new CheckFunctionTask.SimpleExecuteDBResultData(this, new Runnable() {
				@Override
				public void run() {
					MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(SettingActivity.this,"데이터를 불러오는 중입니다.",true) {
						@Override
						protected String doInBackground(Void... params) {
							return new PublicDB(getContext()).getString("cash_account_url");
						}
						
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							if(TextUtils.isEmpty(result)) {
								Toast.makeText(getContext(), "데이터를 불러오는데 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
							}else {
								MobiUtil.openUrl(getContext(), result);
							}
						}
					});
				}
			})).start();
			break;
		case R.id.btuseinfo:
			MobiUtil.openWebview(this, "http://m.app.example/mobi_policy1.php");
			break;
		case R.id.btout:
			CheckFunctionTask.getInstance(this).ready("signout", new CheckFunctionTask.SimpleExecuteDBResultData(SettingActivity.this, new Runnable() {
				@Override
				public void run() {
					// Loads the sign-out dialog texts as a bundle. On success, SignoutDialog gets
					// the contents, confirm_hint and button_text entries; failures show the fixed
					// server message.
					MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<Bundle>(SettingActivity.this, "데이터를 불러오는 중입니다..", true) {
						@Override
						protected Bundle doInBackground(Void... params) {
							return new PublicDB(SettingActivity.this).getBundle("signout_dialog");
						}
						
						@Override
						protected void onPostExecute(Bundle result) {
							super.onPostExecute(result);
							DBBundleExecutor.with(SettingActivity.this).failedAlert(true).failedMsg("서버 접속이 원활하지 않습니다.\n잠시 후 다시 시도해주세요.").execute(result, new DBBundleExecutor.OnSuccessedListener() {
								@Override
								public void onSuccessed(Context context, Bundle data) {
									SignoutDialog.show(SettingActivity.this, data.getString("contents"), data.getString("confirm_hint"), data.getString("button_text"));
								}
							});
						}
					});
				}
			})).start();
			break;
		case R.id.update_admin:
	    	// Sends the typed version string to PublicDB.setAppVersion in this handler. The toast
	    	// is shown without checking any result.
	    	EditText version_admin = (EditText)findViewById(R.id.version_admin);
			PublicDB database = new PublicDB(SettingActivity.this);
			database.setAppVersion(version_admin.getText().toString());
	        Toast.makeText(SettingActivity.this, version_admin.getText().toString()+ " 업데이트 완료",Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}
	/**
	 * Sends the current txtNick text as the nickname. On success it shows any message and adopts
	 * result.data as MobiApplication.USER_NICK if non-empty. On failure it shows the server
	 * message or a generic one. setNickButton runs last either way, so the field locks only if
	 * USER_NICK ended up set.
	 */
	class UpdateUserNickTask extends AsyncTask<Integer, Integer, DBResultData>{
		@Override
		protected DBResultData doInBackground(Integer... params) {
			return new MemberDB(getApplicationContext()).setUserNick(txtNick.getText().toString());
		}
		
		@Override
		protected void onPostExecute(DBResultData result) {
			if(result.result == true) {
				if(!TextUtils.isEmpty(result.msg)) {
					MobiUtil.showDialog(SettingActivity.this, result.msg);
				}
				if(!TextUtils.isEmpty(result.data)) {
					MobiApplication.USER_NICK = result.data;
				}
			}else {
				if(!TextUtils.isEmpty(result.msg)) {
					MobiUtil.showDialog(SettingActivity.this, result.msg);
				}else {
					MobiUtil.showDialog(SettingActivity.this, "오류가 발생했습니다.\n잠시후 다시 시도해주세요.");
				}
			}
			setNickButton();
		}
	}
	    /**
	     * Fetches the support address in the background and, if non-empty, opens a send chooser
	     * prefilled with the user ID and phone number. An empty address or no mail app leads to a
	     * toast.
	     */
	    private void sendMail(){
	    	MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return new PublicDB(getApplicationContext()).getString("manager_email");
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if(TextUtils.isEmpty(result)) {
						Toast.makeText(SettingActivity.this, "잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
					}else {
				    	Intent i = new Intent(Intent.ACTION_SEND);  
				    	i.setType("plain/text"); 
				    	i.putExtra(Intent.EXTRA_EMAIL, new String[]{result});
				    	i.putExtra(Intent.EXTRA_SUBJECT, "MOBI 문의 메일입니다 ");	    	
				    	i.putExtra(Intent.EXTRA_TEXT, "MOBI ID : " + MobiApplication.USER_ID +"\n핸드폰 번호 : " + MobiApplication.PhoneNum +"\n문의내용 : " + "\n");
				     	try {  
				    		startActivity(Intent.createChooser(i, "Send mail..."));
				    	} catch(ActivityNotFoundException e) { 
				    		Toast.makeText(SettingActivity.this, "메일 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
				    	}
					}
				}
			});
	    }

		/**
		 * Returns an empty string when the nickname is acceptable, otherwise the first failing
		 * rule's message. The rules run in this order: reserved words, characters, then length.
		 */
		private String getNicknameFilteringMsg(String nickName){
			String msg = "";
			// Matching is case-sensitive, so only the listed spellings are caught. Example:
			// "mobi7" is rejected by this first rule before the later checks run.
			Pattern p = Pattern.compile("모비|MOBI|mobi|Mobi|관리자|운영자|ADMIN|admin|Admin");
			Matcher m = p.matcher(nickName); 
			if (m.find() == true)
				msg = "사용할 수 없는 단어가 포함되어 있습니다.";
			else if(Pattern.compile("[^(가-힣a-zA-Z0-9)]").matcher(nickName).find())
				msg = "특수문자는 닉네임에 포함될 수 없습니다.";
			else if(nickName.length()<2)
				msg = "닉네임을 최소 2자이상 입력해주십시오.";
			
			return msg;
		}
	    
	    /**
	     * Removes only space characters before validating, and writes the cleaned text back so the
	     * user sees what will be sent. A valid name still needs confirmation, because it can be
	     * set only once, before UpdateUserNickTask runs.
	     */
	    private void setNickname(){
	    	txtNick.setText(txtNick.getText().toString().replaceAll(" ", ""));
	    	txtNick.refreshDrawableState();
			String checkedNicknameMsg = getNicknameFilteringMsg(txtNick.getText().toString());
			if(!TextUtils.isEmpty(checkedNicknameMsg)) {
				MobiUtil.showDialog(this, checkedNicknameMsg);
			}else {
				MobiUtil.showConfirm(this, "한번 설정한 닉네임은 변경할수 없습니다.", "확인", "취소", new ConfirmListener() {
					@Override
					public void onOk(int requestCode, Object returnData) {
						new UpdateUserNickTask().execute();
					}
					
					@Override
					public void onCancel(int requestCode, Object returnData) {
					}
				}, 0, null);
			}
		}
	    
	    /**
	     * Compares the installed version name with the market version as strings. Any difference
	     * counts as needing an update, so installed "1.2.0" against market "1.1.9" still shows it.
	     * If either value is empty, the label is cleared and the update button hidden.
	     */
	    private void initVersion(){
	        TextView txtVer = (TextView)findViewById(R.id.txtVer);
	        txtVer.setText("(" + MobiUtil.getVersionName(this) + ")");
	        final TextView verInfo = (TextView) findViewById(R.id.verInfo);
	        
	        final Button updateButton =  (Button)findViewById(R.id.updateButton);
	        MobiUtil.setTouchEffect(findViewById(R.id.updateButton));
	        
			String marketVersion = MobiUtil.getMarketVersionFast("com.ha.mobi");
			String version = MobiUtil.getVersionName(this);             
	        if(!TextUtils.isEmpty(version) && !TextUtils.isEmpty(marketVersion)) {
	        	String verInfoMsg = "";
		        if(version.equals(marketVersion) == false) {
		        	verInfoMsg = "업데이트 필요";
		        	updateButton.setBackgroundResource(R.drawable.update_bt);
		        	updateButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The store page depends on MobiData.STORE_TYPE; every other store
							// type opens the default store page.
							if(MobiData.STORE_TYPE == MobiData.StoreType.ONE_STORE) {
								MobiUtil.openUrl(SettingActivity.this, "http://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000689879");
							}else {
								MobiUtil.openGooglePlay(MainTabActivity.instance, "https://play.google.com/store/apps/details?id=com.ha.mobi&hl=ko");
							}
						}
					});
		        }else{
		        	verInfo.setText(verInfoMsg);
		        	verInfoMsg = "최신 버전";
		        	// When the versions match, the button gets its off background and no listener
		        	// from this method.
		        	updateButton.setBackgroundResource(R.drawable.update_bt_off);
		        }
		        verInfo.setText(verInfoMsg);
	        }else {
	        	verInfo.setText("");
	        	updateButton.setVisibility(View.GONE);
	        }
	 	}
	    
	    /**
	     * onPreExecute shows the progress view and disables requestButton before loading. If the
	     * view lookups or cashUserData come back null, onPostExecute does nothing, and the
	     * progress stays visible with the button disabled.
	     */
	    private void initPoint() {
	    	MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Void>() {
	    		private Button requestButton = null;
	    		private View progress = null;
				@Override
				protected void onPreExecute() {
					progress = (RelativeLayout)findViewById(R.id.progress);
					progress.setVisibility(View.VISIBLE);
					requestButton = (Button)findViewById(R.id.requestButton);
					requestButton.setBackgroundResource(R.drawable.apply_icon_off);
					requestButton.setOnClickListener(null);
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					cashUserData = new CashDB(getApplicationContext()).getCashUserDate();
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					Intent intent;
					Button saveReportButton = (Button)findViewById(R.id.savingReportButton);
					TextView pointText = (TextView)findViewById(R.id.pointText);
					if(progress != null && requestButton != null && saveReportButton != null && pointText != null  && cashUserData != null){
						MobiUtil.setTouchEffect(requestButton);
						MobiUtil.setTouchEffect(saveReportButton);
						progress.setVisibility(View.GONE);
						
						// Listeners are applied in order, and each later rule overrides the
						// earlier ones. Example with a minimum of 10000: 5000 points keeps only
						// the toast listener and the off icon; 12000 points with state "0"
						// activates the button; 12000 with state "1" shows the wait icon with no
						// listener.
						if(cashUserData.accountData != null) {
							if(!TextUtils.isEmpty(cashUserData.accountData.accountMinMsg)) {
								requestButton.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Toast.makeText(SettingActivity.this, cashUserData.accountData.accountMinMsg, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
						if(cashUserData.accountData != null && cashUserData.accountData.accountMin <= cashUserData.remainPoint){
							requestButton.setBackgroundResource(R.drawable.apply_icon_on);
							requestButton.setTag(cashUserData.remainPoint);
							requestButton.setOnClickListener(SettingActivity.this);
						}
						if(cashUserData.accountData != null) {
							if(!TextUtils.isEmpty(cashUserData.accountData.state) && cashUserData.accountData.state.equals("1")) {
								requestButton.setOnClickListener(null);
								requestButton.setBackgroundResource(R.drawable.wait_icon);
							}
						}
						
						saveReportButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int remainPoint = 0;
								if(cashUserData != null) {
									remainPoint = cashUserData.remainPoint;
								}
								CashLogActivity.start(SettingActivity.this, remainPoint);
							}
						});
						
						pointText.setText(MobiUtil.fromHtml(cashUserData.pointText));
						
						// If the parent activity's intent asks for page "point_report", the cash
						// log opens once with the remaining points. The extras are then cleared,
						// so later reloads do not reopen it.
						intent = getParent().getIntent();
						if(intent != null){
							if(intent.hasExtra("page")){
								if(intent.getStringExtra("page").equals("point_report")){
									Intent cashLogIntent = new Intent(SettingActivity.this,CashLogActivity.class);
									cashLogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									if(cashUserData != null) {
										cashLogIntent.putExtra("totalPoint", cashUserData.remainPoint);
									}
									startActivity(cashLogIntent);
									MobiUtil.clearAllIntentExtras(getParent());
								}
							}
						}
					}
				}
			});
	    }

		/**
		 * Routes every CompoundButton change into onCheckChanged, where the handling is chosen by
		 * view id.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			onCheckChanged(buttonView, isChecked);
		}
}
