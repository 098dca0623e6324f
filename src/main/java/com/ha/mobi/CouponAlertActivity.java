/*
 * Shows a dimmed alert over the lock screen that lists coupon game entries passed in the intent
 * extra "data". start() builds that intent. onCreate finishes early if the alert preference is off
 * or the payload is missing or empty; otherwise it vibrates, saves the list to the database off
 * the main thread, fills the list view and acquires a wake lock. onPause and onDestroy release the
 * wake lock.
 */
package com.ha.mobi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ha.mobi.adapter.CouponAlertAdapter;
import com.ha.mobi.data.CouponAlertData;
import com.ha.mobi.data.GameData;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.PreferenceUtil;
import com.ha.mobi.util.ViewUtil;
import com.ha.mobi.util.WakeLockUtil;

public class CouponAlertActivity extends Activity {
	private ListView mListView;
	private CouponAlertAdapter mAdapter;
	private CouponAlertData mData;
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Using the same value as flags and mask sets exactly these bits, so the screen wakes and
		// the alert shows above the keyguard.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
														WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, 
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
														WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// Half dimming only takes effect together with FLAG_DIM_BEHIND, added next.
		getWindow().getAttributes().dimAmount = 0.5f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_alert);
		
		// Defaults to true, so the alert shows unless the user turned it off.
		boolean enable = PreferenceUtil.with(this).get("coupon_alert_enable", true);
		if (!enable) {
			finish();
			return;
		}
		
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		
		mData = (CouponAlertData) intent.getSerializableExtra("data");
		if (mData == null) {
			finish();
			return;
		}
		if (MobiUtil.isListEmpty(mData.gameDataList)) {
			finish();
			return;
		}
		
		// Pattern of no delay, 200 ms buzz, 200 ms pause, 200 ms buzz.
		MobiUtil.vibrate(this, new long[] {0, 200, 200, 200});
		
		MobiUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				new PublicDB(CouponAlertActivity.this).insertCouponAlert(mData.gameDataList);
			}
		});
		
		initView();
		
		WakeLockUtil.acquireWakeLockNaturally(this);
		
		// Reached only when every check passed, so instances that finish early leave the flag
		// false.
		isCreated = true;
	}

	private void initView() {
		View closeButton = findViewById(R.id.close);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewUtil.setClickEffect(closeButton);
		
		TextView msg = (TextView) findViewById(R.id.msg);
		if (!TextUtils.isEmpty(mData.msg))
			msg.setText(ViewUtil.fromHtml(mData.msg));
		
		mListView = (ListView)findViewById(R.id.listView);
		mAdapter = new CouponAlertAdapter(this);
		mListView.setAdapter(mAdapter);
		for (int i = 0 ; i < mData.gameDataList.size(); i++) {
			mAdapter.addWithUI((GameData) mData.gameDataList.get(i));
		}
	}
	
	@Override
	protected void onPause() {
		// The wake lock is released here and again in onDestroy.
		WakeLockUtil.releaseWakeLock();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		WakeLockUtil.releaseWakeLock();
		isCreated = false;
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit animation with a fade-out.
		overridePendingTransition(R.anim.do_nothing, R.anim.fade_out);
	}
	
	/**
	 * Static, so the flag is shared by all instances; onDestroy resets it.
	 */
	private static boolean isCreated = false;
	public static boolean isCreated() {
		return isCreated;
	}

	public static void start(Context context, CouponAlertData data) {
		Intent activityIntent = new Intent(context, CouponAlertActivity.class);
		// Required because the context may not be an Activity.
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activityIntent.putExtra("data", data);
		context.startActivity(activityIntent);
	}

}
