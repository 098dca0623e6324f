/*
 * Shows a pushed notice as a dimmed pop-up that can appear over the lock screen, built from the
 * extras of the launching intent. The static start() filters a MobiNotificationData, loads the
 * full pop-up bundle from PublicDB in the background, checks its install rule, finishes any pop-up
 * already showing and launches this activity with the bundle as extras. onCreate and onNewIntent
 * share one rendering path that chooses a layout by type. "B" gets a reserve button backed by
 * GameDB, and "R", "G" and "S" get coupon text, an icon and a download button. Any other type
 * finishes at once. The static instance field lets a newer pop-up replace the current one.
 */
package com.ha.mobi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ha.adbox.sdk.util.HaUtil;
import com.ha.mobi.data.MobiNotificationData;
import com.ha.mobi.db.GameDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.BundleUtil;
import com.ha.mobi.util.DBBundleExecutor;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ViewUtil;
import com.ha.mobi.util.WakeLockUtil;

public class PopupPushActivity extends Activity implements View.OnClickListener {
	
	private TextView couponText;
	private Button closeButton;
	private Button downButton;
	private Button reserveButton;
	private TextView titleText;
	private TextView contentText;
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Dims the content behind to half and adds flags that show the window over the keyguard
		// and turn the screen on. start() launches only while the screen is off, so these flags
		// are what make the pop-up visible.
		getWindow().getAttributes().dimAmount = 0.5f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | 
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_popup_push);
		
		init();
		// The launching intent is passed to onNewIntent, so the first launch and later SINGLE_TOP
		// deliveries render the same way.
		onNewIntent(getIntent());
	}
	
	private void init() {
		closeButton = (Button) findViewById(R.id.out_push_bt_close);
		closeButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.out_push_title);
		contentText = (TextView) findViewById(R.id.out_push_content);
		
		reserveButton = (Button) findViewById(R.id.out_push_bt_pati);
		downButton = (Button) findViewById(R.id.out_push_bt_down);

		findViewById(R.id.cash_layer).setVisibility(View.GONE);
		findViewById(R.id.chatting_layer).setVisibility(View.GONE);
		
		MobiUtil.setTouchEffect(closeButton);
		MobiUtil.setTouchEffect(downButton);
		MobiUtil.setTouchEffect(reserveButton);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Set here as well as in onResume, so start() can find this pop-up as soon as it has
		// rendered.
		instance = this;
		
		if (intent == null) {
			finish();
			return;
		}
		
		if (intent.getExtras() == null) {
			finish();
			return;
		}
		
		Bundle b = intent.getExtras();
		
		final String link = b.getString("link");
		final String idx = b.getString("idx");
		final String type = b.getString("type");
		String title = b.getString("title");
		String message = b.getString("message");
		String icon = b.getString("icon");
		// A missing or empty button_action becomes "open"; only "run_or_open" changes what the
		// download button does.
		final String buttonAction = TextUtils.isEmpty(b.getString("button_action")) ? "open" : b.getString("button_action");
		String buttonImg = b.getString("button_img");
		String buttonImgInstalled = b.getString("button_img_installed");
		String coupon = b.getString("coupon");
		final String couponLink = b.getString("coupon_link");
		boolean showCopyButton = BundleUtil.getBoolean(b, "copy_button", false);
		final String packageName = b.getString("package_name");
		// Both install flags are false without asking MobiUtil when package_name is empty.
		final boolean isInstalled = !TextUtils.isEmpty(packageName) && MobiUtil.isInstalled(this, packageName); 
		boolean isInstalledOnce = !TextUtils.isEmpty(packageName) && MobiUtil.isInstalledOnce(this, packageName);
		
		// start() fills title and message only when those keys are absent, so an empty string in
		// the bundle still ends the activity here.
		if (TextUtils.isEmpty(idx) || TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
			finish();
			return;
		}

		titleText.setText(MobiUtil.fromHtml(title));
		// Removes <p> and </p> tags before HTML conversion; other tags are passed to fromHtml.
		contentText.setText(MobiUtil.fromHtml(message.replace("<p>", "").replace("</p>", "")));
		
		// Types are compared ignoring case, and a null type matches no branch and falls through to
		// finish().
		if ("B".equalsIgnoreCase(type)) {
			findViewById(R.id.out_push_coup_layer).setVisibility(View.GONE);
			findViewById(R.id.out_push_pati_layer).setVisibility(View.VISIBLE);
			// The "installed once" state, not the current install state, is what reserveGame
			// receives as its isInstalled argument.
			final boolean isOpen = isInstalledOnce;
			reserveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reserveGame(idx, isOpen);
				}
			});
		} else if ("R".equalsIgnoreCase(type) || "G".equalsIgnoreCase(type) || "S".equalsIgnoreCase(type)) {
			findViewById(R.id.out_push_coup_layer).setVisibility(View.VISIBLE);
			findViewById(R.id.out_push_pati_layer).setVisibility(View.GONE);
			
			// "G" and "S" get the blue close button and background; "R" keeps the layout's
			// defaults.
			if (!"R".equalsIgnoreCase(type)) {
				closeButton.setBackgroundResource(R.drawable.pu_close_bt_blue);
				final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout1);
				// Padding is read before setBackgroundResource and put back after it, because
				// setting a background drawable can replace the view's padding with the drawable's
				// own.
				final int paddingLeft = linearLayout.getPaddingLeft();
				final int paddingTop = linearLayout.getPaddingTop();
				final int paddingRight = linearLayout.getPaddingRight();
				final int paddingBottom = linearLayout.getPaddingBottom();
				linearLayout.setBackgroundResource(R.drawable.out_pop_bg_blue);
				linearLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}
			
			// couponText points at whichever view shows the coupon: out_push_coup beside a copy
			// button, or the plain coup_info text. The copy click later reads from that same view.
			if (showCopyButton) {
				findViewById(R.id.coupon_layer).setVisibility(View.VISIBLE);
				findViewById(R.id.coup_info).setVisibility(View.GONE);
				couponText = (TextView) findViewById(R.id.out_push_coup);
				
				Button copyButton = (Button) findViewById(R.id.out_push_bt_copy);
				copyButton.setOnClickListener(this);
			} else {
				findViewById(R.id.coupon_layer).setVisibility(View.GONE);
				findViewById(R.id.coup_info).setVisibility(View.VISIBLE);
				couponText = (TextView) findViewById(R.id.coup_info);
			}
			
			couponText.setText(MobiUtil.fromHtml(coupon));
			
			
			// The coupon text is tappable only when coupon_link is non-empty.
			if (!TextUtils.isEmpty(couponLink)) {
				couponText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobiUtil.openUrlInLockScreen(PopupPushActivity.this, couponLink);
					}
				});
			}
			
			if (!TextUtils.isEmpty(icon)) {
				ViewUtil.getDrawableByString(this, icon, new ViewUtil.OnLoadedDrawableListener() {
					@Override
					public void onLoadedDrawable(Drawable d) {
						if (d != null) {
							((ImageView)findViewById(R.id.icon)).setImageDrawable(d);
						}
					}
				});
			}
			
			if (!TextUtils.isEmpty(icon)) {
				ViewUtil.getDrawableByString(this, icon, new ViewUtil.OnLoadedDrawableListener() {
					@Override
					public void onLoadedDrawable(Drawable d) {
						if (d != null) {
							((ImageView)findViewById(R.id.icon)).setImageDrawable(d);
						}
					}
				});
			}
			
			// The installed image is used only when the package is installed and
			// button_img_installed is non-empty. For example, an installed app with an empty
			// installed image still gets button_img.
			String buttonImageUrl = isInstalled && !TextUtils.isEmpty(buttonImgInstalled) ? buttonImgInstalled : buttonImg;  
			if (!TextUtils.isEmpty(buttonImageUrl)) {
				ViewUtil.getDrawableByString(this, buttonImageUrl, new ViewUtil.OnLoadedDrawableListener() {
					@Override
					public void onLoadedDrawable(Drawable d) {
						if (d != null) {
							ViewUtil.setBackgroundDrawable(downButton, d);
						}
					}
				});
			}
			downButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The app is launched only when it is installed and the action is
					// "run_or_open", ignoring case; the default "open" always goes to the link.
					if (isInstalled && buttonAction.equalsIgnoreCase("run_or_open")) {
						MobiUtil.runApp(PopupPushActivity.this, packageName);
					} else {
						MobiUtil.openUrlInLockScreen(PopupPushActivity.this, link);
					}
				}
			});
		} else {
			finish();
			return;
		}
		
		// The wake lock is held for one second after rendering and then released by the delayed
		// handler.
		WakeLockUtil.acquireWakeLock(this);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				WakeLockUtil.releaseWakeLock();
			}
		}, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * The reservation runs in the background, and DBBundleExecutor handles the returned bundle
	 * with alert type 1 for both connection and request failures. On success it opens the returned
	 * "link", if one is present, and finishes the pop-up.
	 */
	private void reserveGame(final String idx, final boolean isInstalled) {
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Bundle>() {
			@Override
			protected Bundle doInBackground(Void... params) {
				Bundle b = new GameDB(PopupPushActivity.this).reserveGame(idx, isInstalled);
				return b;
			}

			@Override
			protected void onPostExecute(Bundle result) {
				super.onPostExecute(result);
				DBBundleExecutor.with(PopupPushActivity.this)
						.connectionFailedAlertType(1)
						.failedAlertType(1)
						.execute(result, new DBBundleExecutor.OnSuccessedListener() {
							@Override
							public void onSuccessed(Context context, Bundle data) {
								String link = data.getString("link");
								if (!TextUtils.isEmpty(link)) {
									MobiUtil.openUrlInLockScreen(PopupPushActivity.this, link);
								}
								finish();
							}
						});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.out_push_bt_copy: {
				// Reachable only when copy_button was set, since only that branch attaches this
				// listener to the copy button.
				HaUtil.copyText(this, couponText.getText().toString());
				break;
			}
			case R.id.out_push_bt_close: {
				finish();
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	/**
	 * Holds the most recently created or resumed pop-up and is cleared in onDestroy; start()
	 * finishes it before launching a replacement.
	 */
	public static PopupPushActivity instance;
	
	public static void start(final Context context, final MobiNotificationData data) {
		
		// A pop-up is launched only while the screen is off and notifications are enabled.
		if (MobiUtil.isScreenOn(context) || !MobiUtil.isNotificationEnabled(context)) return;

		if (data == null) return;
		if (TextUtils.isEmpty(data.type)) return;
		// "more_point" and "chatting" notices never get a pop-up.
		if (data.type.equals("more_point")) return;
		if (data.type.equals("chatting")) return;
		
		if (TextUtils.isEmpty(data.type)) return;
		if (TextUtils.isEmpty(data.idx)) return;
		if (TextUtils.isEmpty(data.title)) return;
		if (TextUtils.isEmpty(data.message)) return;
		
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Bundle>() {
			@Override
			protected Bundle doInBackground(Void... params) {
				PublicDB pub = new PublicDB(context);
				// The bundle is looked up by type and idx; a null or empty result means there is
				// nothing to show.
				Bundle b = pub.loadPopupPush(data.type, data.idx);
				return b;
			}

			@Override
			protected void onPostExecute(Bundle b) {
				super.onPostExecute(b);
				
				if (b == null) return;
				if (b.size() == 0) return;
				
				if (MobiUtil.canPostExecute(context)) {
					// The old pop-up is closed before the rule check, so a new notice that fails
					// its rule still dismisses the previous one.
					if (instance != null) {
						instance.finish();
						instance = null;
					}
					
					String rule = b.getString("rule");
					String packageName = b.getString("package_name");
					
					if (!TextUtils.isEmpty(rule) && !TextUtils.isEmpty(packageName)) {
							// "installed" and "installed_once" show only when the package is
							// installed or was installed once; "not_installed" and
							// "not_installed_once" show only in the opposite case. An unknown
							// rule, or a missing rule or package name, shows the pop-up without
							// any check.
							if ((rule.equalsIgnoreCase("installed") && !MobiUtil.isInstalled(context, packageName)) ||
								(rule.equalsIgnoreCase("installed_once") && !MobiUtil.isInstalledOnce(context, packageName)) ||
								(rule.equalsIgnoreCase("not_installed") && MobiUtil.isInstalled(context, packageName)) ||
								(rule.equalsIgnoreCase("not_installed_once") && MobiUtil.isInstalledOnce(context, packageName))) {
									return;
							}
					}
					
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.setClass(context, PopupPushActivity.class);
					// With SINGLE_TOP and CLEAR_TOP, an existing pop-up at the top of its task
					// receives the intent in onNewIntent instead of a second instance being
					// created.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtras(b);
					// The notification's title and message are used only when the bundle has no
					// such key.
					if (i.getStringExtra("title") == null) {
						i.putExtra("title", data.title);
					}
					if (i.getStringExtra("message") == null) {
						i.putExtra("message", data.message);
					}
					
					context.startActivity(i);
				}
			}
		});
	}
}
