/*
 * Shows a floating popup over the lock screen with a title, a message, two offerwall buttons and a
 * close button. The static start reads popup settings from CashDB on a background task. It goes on
 * only when "enable" is true and notifications are on, finishes any popup already shown, and
 * launches a new one after a delay. Text comes from intent extras through initByIntent, both in
 * onCreate and onNewIntent. The static instance field tracks the live popup, and a wake lock is
 * taken for each intent and released on pause and destroy.
 */
package com.ha.mobi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ha.mobi.AppConfig;
import com.ha.mobi.R;
import com.ha.mobi.db.CashDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.BundleUtil;
import com.ha.util.ViewUtil;
import com.ha.util.WakeLockUtil;

public class CashPopupActivity extends Activity {
    private static final String TAG = "PopupCashActivity";
    /**
     * Set in onCreate and onResume and cleared in onDestroy; start reads it to close an old popup
     * before opening another.
     */
    public static CashPopupActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Blurs what lies behind, uses a transparent background (color 0) and lets the popup
        // appear above the lock screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_popup_push);

        MobiUtil.initStrictMode();

        init();
        // Also called from onNewIntent, so a reused instance refreshes its text from the new
        // extras.
        initByIntent(getIntent());

        instance = this;

        if(AppConfig.DEBUG){
            Log.d("OutPopupActivity", "onCreate complete");
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initByIntent(intent);
    }

    private void init() {

        // The layout is shared with other popups; only the cash layer is kept visible here.
        findViewById(R.id.cash_layer).setVisibility(View.VISIBLE);
        findViewById(R.id.out_push_coup_layer).setVisibility(View.GONE);
        findViewById(R.id.out_push_pati_layer).setVisibility(View.GONE);
        findViewById(R.id.chatting_layer).setVisibility(View.GONE);

        findViewById(R.id.out_push_coup_bt_confirm).setOnClickListener(new View.OnClickListener() { // 파란색
            @Override
            public void onClick(View v) {
                MobiUtil.open(getApplicationContext(), "mobi://?offerwall=blue");
                finish();
            }
        });

        findViewById(R.id.out_push_pati_bt_confirm).setOnClickListener(new View.OnClickListener() { // 빨간색
            @Override
            public void onClick(View v) {
                MobiUtil.open(getApplicationContext(), "mobi://?offerwall=red");
                finish();
            }
        });

        ((Button)findViewById(R.id.out_push_bt_close)).setOnClickListener(new View.OnClickListener() { // 닫기
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewUtil.setClickEffect((ImageView)findViewById(R.id.out_push_coup_bt_confirm));
        ViewUtil.setClickEffect((ImageView)findViewById(R.id.out_push_pati_bt_confirm));
        ViewUtil.setClickEffect((Button)findViewById(R.id.out_push_bt_close));

    }
    private void initByIntent(Intent intent) {
        // Without an intent there is nothing to show, so the popup closes.
        if (intent == null) {
            finish();
            return;
        }

        String title = intent.getStringExtra("title");
        // Missing or empty extras fall back to the default title and message.
        if(TextUtils.isEmpty(title)) {
            title = "MOBI";
        }

        String contents = intent.getStringExtra("contents");
        if(TextUtils.isEmpty(contents)) {
            contents = "더 많은 포인트 획득을 원하실 경우 하단의 버튼을 눌러주세요!";
        }

        String link = intent.getStringExtra("link");
        if(TextUtils.isEmpty(link)) {
            long int_random = System.currentTimeMillis()%2;
        }

        ((TextView)findViewById(R.id.out_push_title)).setText(ViewUtil.fromHtml(title));
        ((TextView)findViewById(R.id.out_push_content)).setText(ViewUtil.fromHtml(contents));
        // Taken for every intent handled; released again in onPause and onDestroy.
        WakeLockUtil.acquireWakeLockNaturally(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WakeLockUtil.releaseWakeLock();
    }

    @Override
    public void onBackPressed() {
        // Back closes the popup directly.
        finish();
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
        WakeLockUtil.releaseWakeLock();
    }

    public static void start(final Context context) {
        // Run through MobiUtil's parallel executor so the settings load happens off the main
        // thread.
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Object... params) {
                return new CashDB(context).getCashPopup();
            }

            @Override
            protected void onPostExecute(Bundle result) {
                super.onPostExecute(result);
                // With false as the default, an absent flag counts as disabled and nothing is
                // shown.
                if(!BundleUtil.getBoolean(result, "enable", false)) {
                    return;
                }

                // No popup is launched while the app's notifications are turned off.
                if(!MobiUtil.isNotificationEnabled(context)) { // 푸시 알림이 켜져있는지 확인
                    return;
                }

                // Closing the previous popup first keeps a single popup on screen.
                if(CashPopupActivity.instance != null) {
                    CashPopupActivity.instance.finish();
                    CashPopupActivity.instance = null;
                }

                String title = result.getString("title");
                String contents = result.getString("contents");
                String link = result.getString("link");

                final Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClass(context, CashPopupActivity.class);
                // NEW_TASK is needed because the context may not be an activity; SINGLE_TOP with
                // CLEAR_TOP routes a repeat launch to an existing instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("title", title);
                intent.putExtra("contents", contents);
                intent.putExtra("link", link);

                // Created in onPostExecute, so the delayed launch is posted to the main thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                }, 1500); // 1.5초 뒤 팝업 노출
            }
        });
    }
}
