package com.ha.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.ha.TestSupport;
import com.ha.mobi.data.GameData;
import com.ha.mobi.data.LoginData;
import com.ha.mobi.db.GameDB;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.util.AES256Cipher;
import com.ha.mobi.util.CouponAlertUtil;
import com.ha.mobi.util.LoadValueTask;
import com.ha.mobi.util.MobiUtil;
import com.ha.server.ServerStandIn;
import com.ha.social.SocialLoginManager;
import com.ha.util.DateUtil;
import com.ha.util.PreferenceUtil;
import com.ha.util.ResponseHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/** The app core's jobs: start, sign-up and login, the server's settings, the stored user, the coupon alert. */
@RunWith(RobolectricTestRunner.class)
public class MobiApplicationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    @Test
    public void applicationStartsTheSdkWithNoUser() throws Exception {
        // the SDK starts once per process: Robolectric makes a new application for each test in one process
        java.lang.reflect.Field init = com.ha.HungryAppSdk.class.getDeclaredField("isInit");
        init.setAccessible(true);
        init.set(null, false);
        ((MobiApplication) app).onCreate();
        // onCreate must create the "gcm" notification channel.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("gcm"));
        assertEquals("", MobiUtil.getUserId(app)); // empty preference: no user
        assertEquals("", MobiApplication.USER_ID);
    }

    @Test
    public void joinThenLoginGiveTheUserAndGameListTheTabsGames() {
        // A null social type with an empty phone is refused, and the refusal carries a message for
        // the dialog.
        Bundle noPhone = new MemberDB(app).join(null, null, "kakao_78", "", true, true, true);
        assertFalse(LoginData.valueOf(noPhone).result);
        assertFalse(noPhone.getString("dialog_msg").isEmpty());
        Bundle joined = new MemberDB(app).join(SocialLoginManager.SocialType.kakao, "a@example.com", "kakao_77", "01012345678", true, true, true);
        assertTrue(LoginData.valueOf(joined).result);
        Bundle loggedIn = new MemberDB(app).login("kakao_77");
        LoginData login = LoginData.valueOf(loggedIn);
        assertTrue(login.result);
        assertEquals("kakao_77", login.userId);
        assertEquals("01012345678", login.phoneNum); // as typed, for settings to show
        assertEquals("", login.usernick); // for the user to choose in settings
        LoginData.storeUserData(app, loggedIn); // as SplashActivity keeps it: not encrypted
        assertEquals("kakao_77", MobiUtil.getUserId(app));
        assertFalse(LoginData.valueOf(new MemberDB(app).login("nobody")).result);

        ArrayList<GameData> rpg = new GameDB(app).loadGameList("13");
        assertEquals(1, rpg.size());
        assertEquals("Dragon Quest Land", rpg.get(0).game_name);
        assertEquals(3, new GameDB(app).loadGameList("18").size());
    }

    /** The user stored as LoginActivity.loginComplete does, then LoadValueTask as it runs it. */
    @Test
    public void loadValueTaskFillsSettingsAndASwitchedOffFunctionIsRefused() throws Exception {
        // Stored encrypted, as LoginActivity.loginComplete stores it. getUserId must give the
        // plain id back, just as it does for the unencrypted form in the join test.
        PreferenceUtil.with(app).put("id", AES256Cipher.encrypt("admin", "YOUR_CIPHER_KEY"));
        assertEquals("admin", MobiUtil.getUserId(app));
        JSONObject values = server.table("value").get(0);
        String onoff = values.getString("func_onoff");
        values.put("func_onoff", onoff.replace("sms_auth:1", "sms_auth:0"));
        try {
            // get() blocks until the task has finished, so the statics it fills can be read right
            // after.
            new LoadValueTask(app).execute().get();
            assertEquals("[spam, scam]", MobiApplication.BAN_WORD.toString());
            assertEquals("That word is not allowed.", MobiApplication.BAN_WORD_MSG);
            assertTrue(MobiApplication.ADMIN);
            assertEquals("Abuse", MobiApplication.POLICE_TYPE_LIST.get(1).contents);
            assertEquals("Goodbye", MobiApplication.SIGNOUT_MSG);
            assertTrue(MobiApplication.EVENT_BUTTON_VISIBLE);

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final boolean[] ran = new boolean[1];
            ResponseHelper.OnSuccessedListener run = new ResponseHelper.OnSuccessedListener() {
                @Override
                public void onSuccessed(Context context, int alertType, Bundle b) {
                    ran[0] = true;
                }
            };
            MobiUtil.checkFunction(activity, "signout", run);
            // checkFunction may answer asynchronously, so the test waits for the callback.
            TestSupport.await(() -> ran[0]);
            ran[0] = false;
            MobiUtil.checkFunction(activity, "sms_auth", run);
            // A switched-off function shows this dialog and never runs the callback.
            assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("현재 이용하실 수 없는 기능입니다."));
            assertFalse(ran[0]);
        } finally {
            // Restores the row and the statics LoadValueTask filled, so later tests in this
            // process start without them.
            values.put("func_onoff", onoff);
            MobiApplication.ADMIN = false;
            MobiApplication.BAN_WORD = new ArrayList<String>();
            MobiApplication.FUNCTION_ONOFF_TABLE = new Hashtable<String, String>();
            MobiApplication.FACEBOOK_MISSION_INFO_MSG = "";
        }
    }

    @Test
    public void couponAlertStoresTheTimeAndSetsTheAlarm() {
        CouponAlertUtil.storeAlertTime(app, "09:30:00");
        CouponAlertUtil.setCouponAlertAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(CouponAlertUtil.ACTION_COUPON_ALERT, shadowOf(alarm.operation).getSavedIntent().getAction());
        // The trigger falls at the stored local time of day.
        assertEquals("09:30:00", DateUtil.toString(new Date(alarm.triggerAtTime), "HH:mm:ss"));
        // The next occurrence of that time, which is always in the future.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }
}
