package com.ha.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.ha.HungryAppConfig;
import com.ha.HungryAppSdk;
import com.ha.util.HaUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppPlayReceiverTest {
    private final List<String> plays = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Replaces the config so each reported play is recorded as "package time referrer".
        HungryAppSdk.config = new HungryAppConfig() {
            @Override
            public void onPlayedApp(Context context, String packageName, int playTime, String referrer) {
                plays.add(packageName + " " + playTime + " " + referrer);
            }
        };
    }

    @Test
    public void appPlayAlarmReportsPlayedSecondsAndReferrer() throws Exception {
        // A play time of 30000 ms is reported as 30 seconds: "com.game.one 30 mission-7".
        HaUtil.startAppPlay(app, "com.game.one", 30000, "mission-7");
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // Moves the clock to the alarm's trigger time before firing it, so the whole play time has
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(alarm.triggerAtTime - SystemClock.elapsedRealtime()));
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[com.game.one 30 mission-7]", plays.toString());
        // The stored play is cleared once it has been reported.
        assertFalse(HaUtil.isAppPlay(app));
    }

    @Test
    public void alarmWithoutStoredPlayReportsNothingPlayed() {
        app.sendBroadcast(new Intent(AppPlayReceiver.ACTION_APP_PLAY).setClass(app, AppPlayReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // With no stored play, package and referrer are empty, so only the time -200 shows between
        // the spaces.
        assertEquals("[ -200 ]", plays.toString());
    }
}
