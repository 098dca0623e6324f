/*
 * Shows the intro screen and decides whether the user goes on to MainTabActivity or LoginActivity.
 * When a MainTabActivity instance exists and a user id is stored, onCreate forwards at once;
 * otherwise it checks the network, then walks PermissionHelper through four permissions and starts
 * loadingInSplash once the last one is granted. That background task logs in with the stored id,
 * fetches an update-check bundle and loads events and values. onPostExecute hands the update
 * bundle to DBBundleExecutor, whose failed and ignored callbacks call login(LoginData) to route
 * after a minimum splash time. finish is overridden so the fade only applies after
 * finishWithAnimation(true).
 */
package com.ha.mobi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.ha.adbox.sdk.ADBoxAd;
import com.ha.mobi.data.LoginData;
import com.ha.mobi.data.MobiData;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.dialog.MobiDialog;
import com.ha.mobi.dialog.PermissionDialog;
import com.ha.mobi.util.BundleUtil;
import com.ha.mobi.util.CouponAlertUtil;
import com.ha.mobi.util.DBBundleExecutor;
import com.ha.mobi.util.EventLoadThread;
import com.ha.mobi.util.LoadValueTask;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.PermissionHelper;
import com.ha.mobi.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * <pre>
 * 인트로 화면
 * </pre>
 *
 */
public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    /**
     * Minimum time in milliseconds the splash stays visible, counted from onCreate;
     * login(LoginData) waits only for whatever part of it is left.
     */
    private static final long SPLASH_DELAY = 2000;

    /**
     * Taken before super.onCreate, so the remaining-delay calculation includes permission dialogs
     * and all background loading.
     */
    private long onCreateTime;

    /**
     * Read by finish() to choose the fade transition; only finishWithAnimation writes it.
     */
    boolean isFinishAnimation = false;

    /**
     * Carries the background task's results to onPostExecute; loginResultData stays null when no
     * user id is stored, which login(LoginData) routes to the login screen.
     */
    class SplashLoadingData {
        public LoginData loginResultData;
        public Bundle updateCheckBundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreateTime = System.currentTimeMillis();

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // Query parameters of the launching URI are merged into the intent extras, so
            // startLoginActivity and startMainActivity later forward them through
            // putExtras(getIntent()).
            getIntent().putExtras(BundleUtil.getBundleByUri(getIntent().getData()));
        }

        // Fast path: skips the layout, the permission checks and all loading when the main tab
        // screen already exists and a user id is stored.
        if (MainTabActivity.instance != null && !TextUtils.isEmpty(MobiUtil.getUserId(this))) {
            startMainActivity();
        } else {
            MobiUtil.initStrictMode();

            setContentView(R.layout.activity_splash);

            if (MobiData.STORE_TYPE == MobiData.StoreType.ONE_STORE) {
                findViewById(R.id.intro).setBackgroundResource(R.drawable.intro_one);
            }

            ImageView loadingImg = (ImageView) findViewById(R.id.loadimganim);
            // The view's background must be an AnimationDrawable, or this cast throws.
            AnimationDrawable loadingAnimation =  (AnimationDrawable) loadingImg.getBackground();
            loadingAnimation.start();

            // Without a network the activity closes, with no fade, once the message dialog is
            // dismissed.
            if (!MobiUtil.isNetworkConnected(getApplicationContext())) {
                MobiDialog
                        .show(this, "네트워크 연결 상태가 원활하지 않습니다.\n네트워크 연결 상태 확인 후 재실행해주세요.")
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishWithAnimation(false);
                    }
                });
            } else {
                // Checked in list order; onPost compares its position with this list's size to
                // find the last permission.
                final ArrayList<String> pl = new ArrayList<String>();
                pl.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                pl.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                pl.add(Manifest.permission.READ_PHONE_STATE);
                pl.add(Manifest.permission.GET_ACCOUNTS);

                final PermissionHelper permissionHelper = new PermissionHelper(this);
                permissionHelper
                        .set(pl)
                        .onPre(new PermissionHelper.OnCheckedPermissionListener() {
                            // Held by the listener object, so the explanation dialog appears at
                            // most once even if several permissions are missing.
                            boolean isFirst = true;

                            @Override
                            public void onCheckedPermission(Activity activity, int position, String permission, boolean result) {
                                if (result == false && isFirst == true) {
                                    isFirst = false;
                                    // The helper stays paused until PermissionDialog is dismissed,
                                    // so the system request does not start on top of the
                                    // explanation.
                                    permissionHelper.pause();
                                    Dialog dialog = new PermissionDialog(SplashActivity.this);
                                    dialog.setOnDismissListener(
                                        new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                permissionHelper.resume();
                                            }
                                        }
                                    );
                                    dialog.show();
                                }
                            }
                        })
                        .onPost(new PermissionHelper.OnCheckedPermissionListener() {
                            @Override
                            public void onCheckedPermission(Activity activity, int position, String permission, boolean result) {
                                // A denial leaves the helper paused and closes the splash when the
                                // message dialog is dismissed, so later permissions are never
                                // requested.
                                if (result == false) {
                                    permissionHelper.pause();

                                    Dialog dialog = MobiUtil.showDialog(SplashActivity.this, "필수 권한 거부 시 앱을 이용하실 수 없습니다.");
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            finish();
                                        }
                                    });
                                } else if (position + 1 >= pl.size()) {
                                    // Reached only on a grant at the last position: with four
                                    // permissions, position 3 gives 3 + 1 >= 4, and only then does
                                    // loading start.
                                    loadingInSplash();
                                    PreferenceUtil.with(getApplicationContext()).put("google_ad_id", "");
                                    MobiUtil.initGoogleAdIdInBackground(SplashActivity.this);
                                    ADBoxAd.init(SplashActivity.this,"YOUR_ADBOX_APP_ID");
                                }
                            }
                        })
                        .checkPermission();
            }
        }
    }

    /**
     * Called from doInBackground, so the MemberDB login runs off the main thread. On success it
     * clears the stored referrer, stores the login data through MobiUtil.initLoginData and saves
     * the coupon alert time when one is given; the parsed data is returned whatever the result.
     */
    private LoginData login(String phoneNumber) {
        LoginData resultData = LoginData.valueOf(new MemberDB(this).login(phoneNumber));
        if (resultData.result) {
            // referrer 초기화
            PreferenceUtil.with(getApplicationContext()).put("referrer", "");

            MobiUtil.initLoginData(resultData);

            if (!TextUtils.isEmpty(resultData.couponAlertTime)) {
                CouponAlertUtil.storeAlertTime(this, resultData.couponAlertTime);
            }
        }
        return resultData;
    }

    /**
     * Loads everything the routing needs in a parallel AsyncTask; routing itself happens later in
     * the DBBundleExecutor callbacks on the main thread.
     */
    private void loadingInSplash() {
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, SplashLoadingData>() {
            @Override
            protected SplashLoadingData doInBackground(Void... params) {
                // The stored user id is used as the phone number for login.
                String phoneNumber = MobiUtil.getUserId(getApplicationContext());

                SplashLoadingData result = new SplashLoadingData();

                if (!TextUtils.isEmpty(phoneNumber)) {
                    result.loginResultData = login(phoneNumber);
                }
                // The update check runs even when no user id is stored.
                result.updateCheckBundle = new PublicDB(SplashActivity.this).checkUpdate();
                new EventLoadThread(SplashActivity.this).runInForeground();
                try {
                    // get() blocks this background thread until LoadValueTask completes;
                    // interruption or failure is only printed, and loading carries on.
                    new LoadValueTask(SplashActivity.this.getApplicationContext()).execute().get();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } catch (ExecutionException e1) {
                    e1.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                // Cancellation closes the splash without routing to any screen.
                finishWithAnimation(false);
            }

            @Override
            protected void onPostExecute(final SplashLoadingData resultData) {
                super.onPostExecute(resultData);

                if(isCancelled()) {
                    finishWithAnimation(false);
                } else {
                    // connectionFailedAlert(false) is set on the executor; on failure it still
                    // routes through login(LoginData) rather than stopping.
                    DBBundleExecutor dbBundleExecutor = DBBundleExecutor.with(SplashActivity.this)
                        .failed(new DBBundleExecutor.OnFailedListener() {
                            @Override
                            public void onFailed(Context context, Bundle bundle) {
                                Log.e(TAG, "onFailed");
                                login(resultData.loginResultData);
                            }
                        })
                        .connectionFailedAlert(false)
                        ;

                    if (resultData.updateCheckBundle != null) {
                        // Only a "result" of "2" adds an ignore listener, which also routes
                        // through login(LoginData); other results rely on the failed and success
                        // listeners alone.
                        if ("2".equals(resultData.updateCheckBundle.getString("result"))) {
                            dbBundleExecutor.ignore(new DBBundleExecutor.OnIgnoredListener() {
                                @Override
                                public void onIgnored(Context context, Bundle bundle) {
                                    Log.e(TAG, "onIgnored");
                                    login(resultData.loginResultData);
                                }
                            });
                        }
                    }
                    dbBundleExecutor.execute(resultData.updateCheckBundle, new DBBundleExecutor.OnSuccessedListener() {
                        @Override
                        public void onSuccessed(Context context, Bundle bundle) {
                            Log.e(TAG, "onSuccessed");
                            // On success, update_url is opened when present and the splash closes
                            // without routing to login or main.
                            final String update_url = bundle.getString("update_url");
                            if (!TextUtils.isEmpty(update_url)) {
                                MobiUtil.openUrl(context, update_url);
                            }
                            finishWithAnimation(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs the routing after the remaining splash time. Example: if loading ends 500 ms after
     * onCreate, delay is 2000 - 500 = 1500 ms; if it took 3000 ms, delay is -1000 and is clamped
     * to 0.
     */
    private void login(final LoginData result) {
        long delay = SPLASH_DELAY - (System.currentTimeMillis() - onCreateTime);

        Log.e(TAG, "splash delay : " + delay);
        if (delay < 0) {
            delay = 0;
        }

        // Handler() binds to the looper of the thread calling login.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When MobiUtil.canPostExecute rejects this activity, it closes without starting
                // another screen.
                if (!MobiUtil.canPostExecute(SplashActivity.this)) {
                    finishWithAnimation(false);
                } else {
                    // Routing: no login data goes to login; success goes to main, after showing
                    // msg if any; failure with msg shows it, then login; failure without msg shows
                    // a connection message first only when a user id is stored.
                    if (result == null) {
                        startLoginActivity();
                    } else if (result.result) {
                        if (!TextUtils.isEmpty(result.msg)) {
                            Dialog dialog = MobiUtil.showDialog(SplashActivity.this, result.msg);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    startMainActivity();
                                }
                            });
                        } else {
                            startMainActivity();
                        }
                    } else {
                        if (!TextUtils.isEmpty(result.msg)) {
                            Dialog dialog = MobiUtil.showDialog(SplashActivity.this, result.msg);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    startLoginActivity();
                                }
                            });
                        } else {
                            String phoneNumber = MobiUtil.getUserId(getApplicationContext());
                            if (!TextUtils.isEmpty(phoneNumber)) {
                                String failMsg = "서버와의 연결이 원활하지 않습니다.\nMOBI를 재실행해주세요.";

                                Dialog dialog = MobiUtil.showDialog(SplashActivity.this, failMsg);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        startLoginActivity();
                                    }
                                });
                            } else {
                                startLoginActivity();
                            }
                        }
                    }
                }
            }
        }, delay);
    }

    /**
     * The flag must be set before finish() because the overridden finish reads it right after
     * super.finish().
     */
    private void finishWithAnimation(boolean isFinishAnimation) {
        this.isFinishAnimation = isFinishAnimation;
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        if (isFinishAnimation) {
            // Called right after super.finish(), so the fade replaces the default close
            // transition.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private void startLoginActivity() {
        if (!MobiUtil.canPostExecute(this)) {
            finish();
        } else {
            // Forwards all extras of the splash intent, including the URI parameters merged in
            // onCreate.
            Intent checkActivityIntent = new Intent(SplashActivity.this, LoginActivity.class);
            if (getIntent() != null) {
                checkActivityIntent.putExtras(getIntent());
            }
            // With CLEAR_TOP and SINGLE_TOP, a running LoginActivity in the task gets this intent
            // in onNewIntent and the activities above it are closed, instead of a second copy
            // being created.
            checkActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkActivityIntent);
            finishWithAnimation(true);
        }
    }

    /**
     * Mirrors startLoginActivity with MainTabActivity as the target; also used by the fast path in
     * onCreate.
     */
    private void startMainActivity() {
        if (!MobiUtil.canPostExecute(this)) {
            finish();
        } else {
            Intent checkActivityIntent = new Intent(SplashActivity.this, MainTabActivity.class);
            if (getIntent() != null) {
                checkActivityIntent.putExtras(getIntent());
            }
            checkActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkActivityIntent);
            finishWithAnimation(true);
        }
    }

    /**
     * 권한 체크 후 호출 메서드
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                       @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Forwards the system result to the static PermissionHelper handler, so the helper can
        // continue its check sequence.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
