package com.ha.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.ha.HungryAppConfig;
import com.ha.HungryAppSdk;
import com.ha.receiver.ReservePushReceive;
import com.ha.util.DateUtil;
import com.ha.util.GCMManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        HungryAppSdk.config = new HungryAppConfig() {};
    }

    private void assertShown(String title, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(title, shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pushMessageShowsTheNotification() {
        Map<String, String> data = new HashMap<>();
        data.put("notification_title", "New coupon");
        data.put("notification_msg", "A coupon for your game is out");
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertShown("New coupon", "A coupon for your game is out");
    }

    @Test
    public void reservedPushFiresThroughReservePushReceive() throws Exception {
        Intent push = new Intent()
                .putExtra("notification_title", "Reminder")
                .putExtra("notification_msg", "The event starts now")
                .putExtra("notification_reserve", DateUtil.toString(new Date(System.currentTimeMillis() + 3600000L), "yyyy-MM-dd HH:mm:ss"));
        GCMManager.with(app).showNotification(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(ReservePushReceive.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send();
        assertShown("Reminder", "The event starts now");
    }
}
