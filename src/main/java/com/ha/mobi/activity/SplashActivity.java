/*
 * Runs the splash phase before the login screen through hooks of a splash template. It declares
 * the permissions and the permission dialog, then shows the intro background and animation and
 * initializes the ad SDK. On a background thread it waits for server setting values and then
 * attempts a login with the stored user id. The login Bundle is routed through ResponseHelper: an
 * empty user id or code 0 simply moves on. Code 1 stores the login state and may open a link, and
 * code -1 finishes the app.
 */
package com.ha.mobi.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ha.adbox.sdk.ADBoxAd;
import com.ha.mobi.AppConfig;
import com.ha.mobi.R;
import com.ha.mobi.data.LoginData;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.dialog.PermissionDialog;
import com.ha.mobi.util.CouponAlertUtil;
import com.ha.mobi.util.LoadValueTask;
import com.ha.mobi.util.MobiUtil;
import com.ha.service.LockScreenService;
import com.ha.template.HaSplashActivity;
import com.ha.util.HaUtil;
import com.ha.util.PreferenceUtil;
import com.ha.util.ResponseHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class SplashActivity extends HaSplashActivity {

    @Override
    protected Class getMainActivityClass() {
        // The login screen is the activity the template moves on to once the splash finishes.
        return NewLoginActivity.class;
    }

    @Override
    protected ArrayList<String> getRequiredPermissions() {
        final ArrayList<String> permissions = new ArrayList<>();
        if ("ko".equals("ko")) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        return permissions;
    }

    @Override
    protected Dialog getPermissionDialog() {
        return new com.ha.mobi.dialog.PermissionDialog(this);
    }

    @Override
    protected void onPreCreate(boolean isPermissionRequired) {
        super.onPreCreate(isPermissionRequired);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        if (AppConfig.APP_STORE == "ONE_STORE") {
            findViewById(R.id.intro)
                    .setBackgroundResource(R.drawable.intro_one);
        }
        ((AnimationDrawable)((ImageView)findViewById(R.id.loadimganim)).getBackground()).start();

        if ("ko".equals("ko")) {
            // ADB2C(광고박스)
            ADBoxAd.init(this, "YOUR_ADBOX_APP_ID");
        }
        else {
            LockScreenService.setEnabled(this, false);
        }
    }

    @Override
    protected Bundle doInBackground() {
        // get() blocks until LoadValueTask finishes, so setting values are loaded before the login
        // runs. Interruption or task failure is only printed, and the login still goes ahead.
        try {
            // 설정값 서버에서 가져오기
            new LoadValueTask(getApplicationContext()).execute().get();

        } catch (InterruptedException e) {
            e.printStackTrace();

        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // The Bundle returned from the login call is what onPostExecute receives as results.
        MemberDB adb = new MemberDB(this);
        return adb.login(MobiUtil.getUserId(this));
    }

    @Override
    protected boolean onPostExecute(Bundle results) {
        final String userid = MobiUtil.getUserId(this);

        final ResponseHelper helper = ResponseHelper.with(this);
        // With no stored user id no error alert is shown, because no login was meaningful to
        // attempt.
        if (TextUtils.isEmpty(userid)) {
            helper.noAlert();
        }
        else {
            // For a real user, the failure and connection-failure cases show messages asking the
            // user to relaunch the app.
            helper
                .failed(1, "로그인 중 오류가 발생했습니다.\nMOBI를 다시 실행해주세요.")
                .connectionFailed(1, "서버 접속이 원활하지 않습니다.\nMOBI를 다시 실행해주세요.");
        }
        helper.completed(new ResponseHelper.OnCompletedListener() {
            @Override
            public void onCompleted(Context context, int code, int action, Bundle extras) {
                // An empty user id always proceeds with next(), whatever code the response
                // carried.
                if (TextUtils.isEmpty(userid)) {
                    next();
                }
                else switch (code) {
                    case 0 :
                        next();
                        break;

                    case 1 :
                        LoginData data = LoginData.valueOf(extras);
                        // After a successful login the stored referrer preference is cleared to an
                        // empty string.
                        PreferenceUtil.with(getApplicationContext()).put(PreferenceUtil.PREF_REFERRER, "");
                        MobiUtil.initLoginData(data);
                        // The coupon alert time is stored only when the server sent one.
                        if (!TextUtils.isEmpty(data.couponAlertTime)) {
                            CouponAlertUtil.storeAlertTime(SplashActivity.this, data.couponAlertTime);
                        }
                        // An optional "link" extra is opened before moving on to the next screen.
                        String link = extras.getString("link");
                        if (!TextUtils.isEmpty(link)) {
                            HaUtil.open(SplashActivity.this, link);
                        }
                        next();
                        break;

                    case -1 :
                        // Code -1 closes the splash without moving on.
                        finish();
                        break;
                }
            }
        }).execute(results);
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

}
