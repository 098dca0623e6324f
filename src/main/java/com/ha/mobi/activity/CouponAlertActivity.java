/*
 * Shows incoming coupon alerts as a dimmed screen over the lock screen, listing the games carried
 * in a CouponAlertData extra. start() launches it from any context. onCreate checks the alert
 * preference and the extra, and finishes at once if the alert is turned off or the game list is
 * missing or empty. Otherwise it vibrates, stores the game list through PublicDB on a background
 * thread, fills the adapter and takes a wake lock. The static isCreated flag is set at the end of
 * onCreate and cleared in onDestroy, and the wake lock is released in both onPause and onDestroy.
 */
package com.ha.mobi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.adapter.CouponAlertAdapter;
import com.ha.mobi.data.CouponAlertData;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.PreferenceUtil;
import com.ha.util.ViewUtil;
import com.ha.util.WakeLockUtil;

import java.io.Serializable;

public class CouponAlertActivity extends Activity {
    /**
     * Shared by all instances; true only between a completed onCreate and onDestroy, so a launch
     * that finishes early never sets it.
     */
    private static boolean isCreated;	// 이 Activity가 켜져있는지 여부
    
    private ListView mListView;
    private CouponAlertAdapter mAdapter;
    private CouponAlertData mData;
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Mask and value are the same three flags, so these are switched on while other window
        // flags stay as they are.
        getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
        		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Half-strength dimming on the 0 to 1 scale; it only takes effect once FLAG_DIM_BEHIND is
        // added below.
        getWindow().getAttributes().dimAmount = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);	// 뒤 화면을 어둡게 한다
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_alert);
        
        // Defaults to true, so alerts show unless the preference was explicitly turned off.
        if(PreferenceUtil.with(this).get("coupon_alert_enable", true) == false) {
        	finish();
        	return;
        }
        
        Intent i = getIntent();
        if(i == null) {
        	finish();
        	return;
        }
        
        Serializable temp = i.getSerializableExtra("data");
        if(temp != null) {
        	// An extra of another Serializable type leaves mData null, and the activity finishes
        	// below.
        	if(temp instanceof CouponAlertData) {
        		mData = (CouponAlertData) temp;
        	}
        }
        if(mData == null) {
        	finish();
        	return;
        }
        
        if(mData.gameDataList == null || mData.gameDataList.size() == 0) {
        	finish();
        	return;
        }
        
        MobiUtil.vibrate(this, new long[] { 0, 200, 200, 200 });
        
        // 쿠폰 알림 게임 목록을 DB에 저장해준다
        MobiUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread and reads the same gameDataList that initView shows.
				new PublicDB(CouponAlertActivity.this).insertCouponAlert(mData.gameDataList);
			}
		});
        
        // UI 생성
        initView();
        
        // 화면 Wakelock 설정
        WakeLockUtil.acquireWakeLockNaturally(this);
        isCreated = true;
    }
    
    /**
     * UI 초기화
     */
    private void initView() {
		View closeBtn = findViewById(R.id.close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		ViewUtil.setClickEffect(closeBtn);
        
        TextView msgText = (TextView) findViewById(R.id.msg);
        if(!TextUtils.isEmpty(mData.msg)) {
            msgText.setText(ViewUtil.fromHtml(mData.msg));
        }
        
        // List
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new CouponAlertAdapter(this);
        mListView.setAdapter(mAdapter);
        for (int i = 0; i < mData.gameDataList.size(); i++) {
            mAdapter.addWithUI(mData.gameDataList.get(i));
        }
    }
    
    
    @Override
    protected void onPause() {
    	// 화면 Wakelock 해제
    	WakeLockUtil.releaseWakeLock();
    	
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        // 화면 Wakelock 해제
    	WakeLockUtil.releaseWakeLock();
        
        isCreated = false;
        super.onDestroy();
    }
    
    /**
     * 지금 이 Activity가 켜져있는지 상태를 가져온다
     */
    public static boolean isCreated() {
    	return isCreated;
    }
    
    /**
     * CouponAlert를 화면에 표시해준다
     * @param context
     * @param data
     */
    public static void start(Context context, CouponAlertData data) {
    	Intent intent = new Intent(context, CouponAlertActivity.class);
    	// Needed because the caller's context may not be an Activity.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.putExtra("data", data);
        context.startActivity(intent);
    }

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the fade-out replaces the default exit animation.
		overridePendingTransition(R.anim.do_nothing, R.anim.fade_out);
	}
}
