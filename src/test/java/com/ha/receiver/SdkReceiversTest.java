package com.ha.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ha.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkReceiversTest {

    @Test
    public void avoidSmartManagerBroadcastSetsNextFourOClockAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo smartManager = new PackageInfo();
        smartManager.packageName = "com.samsung.android.sm";
        shadowOf(app.getPackageManager()).installPackage(smartManager);

        // as HungryAppSdk.init sends it
        Intent intent = new Intent("com.ha.action.AVOID_SMART_MANAGER");
        intent.setClass(app, AvoidSmartManagerReceiver.class);
        app.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Date tomorrowFour = DateUtil.addDate(
                DateUtil.toDate(DateUtil.toString(new Date(), "yyyy-MM-dd") + " 04:00:00", "yyyy-MM-dd HH:mm:ss"), 1);
        assertNotNull(shadowOf(am).peekNextScheduledAlarm());
        assertEquals(tomorrowFour.getTime(), shadowOf(am).peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void newSplashFinishesTheSplashLeftFromAnEarlierStart() {
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        ZombieReceiver.call(first);
        ZombieReceiver.call(second);
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
    }

    @Test
    public void unreadableReserveTimeGivesNoDate() {
        assertEquals(null, DateUtil.toDate("2024-13-45 xx", "yyyy-MM-dd HH:mm:ss"));
        assertEquals(null, DateUtil.toDate("", "yyyy-MM-dd HH:mm:ss"));
        assertNotNull(DateUtil.toDate("2024-01-31 10:00:00", "yyyy-MM-dd HH:mm:ss"));
        assertEquals("2024-02-01", DateUtil.toString(DateUtil.addDate(DateUtil.toDate("2024-01-31", "yyyy-MM-dd"), 1), "yyyy-MM-dd"));
    }
}
