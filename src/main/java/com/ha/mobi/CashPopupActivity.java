/*
 * Shows a popup over the lock screen in a see-through, blurred window. It offers two offer-wall
 * buttons and a close button. The static start method reads popup settings from CashDB on a
 * background thread. When those settings are enabled and notifications are on, it finishes any
 * live popup and launches a new one 1.5 seconds later, passing title, contents and link.
 * initByIntent fills the texts, falling back to defaults, and takes a wake lock. onPause and
 * onDestroy release that lock. The static instance field tracks the popup currently alive so start
 * can close it before opening another.
 */
package com.ha.mobi;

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
import android.widget.TextView;

import com.ha.mobi.db.CashDB;
import com.ha.mobi.data.MobiData;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.WakeLockUtil;

public class CashPopupActivity extends Activity {
    private static final String TAG = "PopupCashActivity";
    /**
     * Set in onCreate and onResume, and cleared in onDestroy and by start after it finishes the
     * old popup.
     */
    public static CashPopupActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (MobiData.DEBUG) Log.d("OutPopupActivity", "onCreate start");
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // A fully transparent background together with FLAG_BLUR_BEHIND lets the blurred screen
        // below show around the popup.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Lets the popup appear on top of the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_popup_push);

        MobiUtil.initStrictMode();
        MobiUtil.initIgawInOnCreate(this);
        init();

        initByIntent(getIntent());

        instance = this;

        if (MobiData.DEBUG) Log.d("OutPopupActivity", "onCreate complete");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    	// Because start uses SINGLE_TOP, a popup already on top gets the new texts here rather
    	// than a fresh onCreate.
    	initByIntent(intent);
    }

    private void init() {
        // The layout holds several popup variants; only the cash layer is shown and the others are
        // hidden.
        findViewById(R.id.cash_layer).setVisibility(View.VISIBLE);
        findViewById(R.id.out_push_coup_layer).setVisibility(View.GONE);
        findViewById(R.id.out_push_pati_layer).setVisibility(View.GONE);
        findViewById(R.id.chatting_layer).setVisibility(View.GONE);

        findViewById(R.id.igaOfferWallButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobiUtil.openUrl(getApplicationContext(), "mobi://?offerwall=blue");
				CashPopupActivity.this.finish();
			}
		});

        findViewById(R.id.appangOfferWallButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobiUtil.openUrl(getApplicationContext(), "mobi://?offerwall=red");
                CashPopupActivity.this.finish();
            }
        });

        Button close = (Button) findViewById(R.id.out_push_bt_close);
        close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		        CashPopupActivity.this.finish();
			}
		});


        MobiUtil.setTouchEffect(findViewById(R.id.igaOfferWallButton));
        MobiUtil.setTouchEffect(findViewById(R.id.appangOfferWallButton));
        MobiUtil.setTouchEffect(close);
    }

    private void initByIntent(Intent intent) {
        if (intent == null) {
            finish();
        } else {
			String title = intent.getStringExtra("title");
			// A missing or empty extra falls back to a fixed title, and likewise for contents
			// below.
			if (TextUtils.isEmpty(title)) {
				title = "MOBI";
			}
			String contents = intent.getStringExtra("contents");
			if (TextUtils.isEmpty(contents)) {
				contents = "더 많은 포인트 획득을 원하실 경우 하단의 버튼을 눌러주세요!";
			}
			String link = intent.getStringExtra("link");
			if (TextUtils.isEmpty(link)) {

				if(System.currentTimeMillis() % 2 == 0) {

				} else {

				}
			}

            ((TextView) findViewById(R.id.out_push_title)).setText(MobiUtil.fromHtml(title));
            ((TextView) findViewById(R.id.out_push_content)).setText(MobiUtil.fromHtml(contents));

            // Taken each time an intent is applied; onPause releases it, so a resumed popup does
            // not hold it.
            WakeLockUtil.acquireWakeLockNaturally(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.e(TAG, "onpause");

        // Released on pause so the screen is not kept awake once the popup leaves the foreground.
        WakeLockUtil.releaseWakeLock();
    }

    @Override
    public void onBackPressed() {
        // Back just finishes, with no other handling.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e(TAG, "onresume");

        // Reassigned on resume so start can still find this popup after another instance was
        // cleared.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "ondestroy");

        instance = null;
        // Released again in case the popup is destroyed without passing through onPause.
        WakeLockUtil.releaseWakeLock();
    }

    public static void start(final Context context) {
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void , Void , Bundle>() {
            @Override
            protected Bundle doInBackground(Void... params) {
                // Runs off the main thread; the Bundle carries enable, title, contents and link.
                return new CashDB(context).getCashPopup();
            }

            @Override
            protected void onPostExecute(Bundle result) {
                super.onPostExecute(result);

                // The popup is shown only when "enable" is present and true, and then only if
                // notifications are allowed.
                if(result.getBoolean("enable", false) ) {

                    if(MobiUtil.isNotificationEnabled(context)) {
                        // The old popup is finished and the field cleared before a new one
                        // launches, so only one is alive.
                        if (instance != null) {
                            instance.finish();
                            instance = null;
                        }

                        String title = result.getString("title");
                        String contents = result.getString("contents");
                        String link = result.getString("link");

                        final Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClass(context, CashPopupActivity.class);
                        // NEW_TASK allows a launch from a non-activity context; CLEAR_TOP with
                        // SINGLE_TOP reuses an existing popup through onNewIntent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("title", title);
                        intent.putExtra("contents", contents);
                        intent.putExtra("link", link);

                        // onPostExecute runs on the main thread, so this Handler posts there; the
                        // start is delayed by 1500 ms.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                context.startActivity(intent);
                            }
                        }, 1500);
                    }

                }
            }
        });
    }
}
