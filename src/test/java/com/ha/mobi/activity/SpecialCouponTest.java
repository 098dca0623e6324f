package com.ha.mobi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ha.TestSupport;
import com.ha.mobi.AppConfig;
import com.ha.mobi.R;
import com.ha.mobi.data.MissionData;
import com.ha.mobi.data.SpecialData;
import com.ha.mobi.db.SpecialDB;
import com.ha.util.PreferenceUtil;
import com.ha.util.SingleTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SpecialCouponTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        // Clears the share outcome so it doesn't carry into the next test. It also waits for the
        // background task so that task can't run into the next test.
        System.clearProperty("signin.facebook.share");
        TestSupport.await(() -> !SingleTask.isRunning());
    }

    private void login(String userid) {
        PreferenceUtil.with(app).put(AppConfig.PREF_USER_ID, userid);
    }

    private SpecialDetailActivity detail(String idx) {
        SpecialDetailActivity activity = Robolectric.buildActivity(SpecialDetailActivity.class,
                new Intent().putExtra("idx", idx)).setup().get();
        // The detail is loaded once the first mission title has text.
        TestSupport.await(() -> ((TextView) activity.findViewById(R.id.mission1Title)).length() > 0);
        return activity;
    }

    private MissionData mission(String idx, String type) {
        SpecialData data = new SpecialDB(app).getSpecialCouponData(idx);
        // Gives null when no missions are stored, and null is what the play test expects before
        // its mission succeeds.
        return data.missions == null ? null : data.missions.get(type);
    }

    @Test
    public void listShowsTheServersSpecialCoupons() {
        login("tester");
        // resumed once the first load is in: onResume reloads an empty list, and would race the first load
        ActivityController<SpecialActivity> controller = Robolectric.buildActivity(SpecialActivity.class, new Intent()).create();
        ListView list = controller.get().findViewById(R.id.listView);
        TestSupport.await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 3);
        controller.start().resume();
        // The count is still 3 after the reload, so the reload did not empty the list.
        assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void sharedMissionCompletesAndTheCompletedSetHandsOutTheCoupon() {
        login("sharer");
        SpecialDetailActivity activity = detail("2");
        TextView coupon = activity.findViewById(R.id.info_coupontext);
        assertEquals("페이스북 공유", ((TextView) activity.findViewById(R.id.mission1Title)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.mission2Title)).getText().toString());
        // Before the mission is done, the coupon press only shows the "complete the mission first"
        // message.
        activity.findViewById(R.id.info_couponBackground).performClick();
        assertEquals("미션 완료 후 터치 시 발급됩니다.", coupon.getText().toString());

        // This property decides the outcome of the share sign-in. "completed" makes the share
        // succeed.
        System.setProperty("signin.facebook.share", "completed");
        activity.findViewById(R.id.mission1Text).performClick();
        // The mission button hides once the mission completes.
        TestSupport.await(() -> !activity.findViewById(R.id.mission1Text).isShown());
        assertTrue(mission("2", "facebook").complete);

        activity.findViewById(R.id.info_couponBackground).performClick();
        TestSupport.await(() -> coupon.getText().toString().equals("SPECIAL-BLOCK"));
        assertEquals("SPECIAL-BLOCK", new SpecialDB(app).getSpecialCouponData("2").coupon);
    }

    /** The download mission opens the store; the game's install completes it and its coupon can then be had. */
    @Test
    public void downloadMissionCompletesOnItsGamesInstall() throws Exception {
        login("downloader");
        TestSupport.startApp();
        SpecialDetailActivity activity = detail("3");
        assertEquals("게임다운로드", ((TextView) activity.findViewById(R.id.mission1Title)).getText().toString());
        activity.findViewById(R.id.mission1Text).performClick();
        // The download mission opens the store and the detail screen finishes.
        TestSupport.await(activity::isFinishing);
        // The mission is stored as open, not complete, until the game is installed.
        assertEquals(Boolean.FALSE, mission("3", "down1").complete);

        // The install broadcast for the mission's game package is what completes it.
        TestSupport.broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.racer", false);
        TestSupport.await(() -> mission("3", "down1").complete);
        // A new detail screen is built because the first one has finished.
        SpecialDetailActivity again = detail("3");
        again.findViewById(R.id.info_couponBackground).performClick();
        TestSupport.await(() -> ((TextView) again.findViewById(R.id.info_coupontext)).getText().toString().equals("SPECIAL-RACER"));
    }

    @Test
    public void playMissionAlarmReportsWhetherTheGameRuns() throws Exception {
        login("player");
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.dragon";
        // The game is installed so the play mission can start it.
        shadowOf(app.getPackageManager()).installPackage(game);
        SpecialDetailActivity activity = detail("1");
        assertEquals("게임 플레이", ((TextView) activity.findViewById(R.id.mission2Title)).getText().toString());
        activity.findViewById(R.id.mission2Text).performClick();
        // Waits for the confirm dialog, which has both a no and a yes button.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(com.ha.R.id.no) != null);
        ShadowDialog.getLatestDialog().findViewById(com.ha.R.id.yes).performClick();
        TestSupport.await(activity::isFinishing);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is about 5 minutes ahead: 5 * 60 * 1000 = 300000 ms, give or take 1000 ms.
        assertEquals(5 * 60 * 1000, alarm.triggerAtTime - android.os.SystemClock.elapsedRealtime(), 1000);
        // the game isn't in front: the failure is counted and the mission stays open
        alarm.operation.send();
        TestSupport.await(() -> PreferenceUtil.with(app).getInt(AppConfig.PREF_PLAY_MISSION_FAILED_COUNT, 0) == 1);
        assertEquals(null, mission("1", "play"));

        // The game now runs in the foreground, so the next alarm counts as played.
        ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo(
                "com.example.dragon", 1, new String[]{"com.example.dragon"});
        running.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(running));
        alarm.operation.send();
        // Success completes the mission and resets the failure count to 0.
        TestSupport.await(() -> mission("1", "play") != null && mission("1", "play").complete);
        assertEquals(0, PreferenceUtil.with(app).getInt(AppConfig.PREF_PLAY_MISSION_FAILED_COUNT, 0));
    }
}
