package com.ha.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.ha.TestSupport;
import com.ha.mobi.activity.CashPopupActivity;
import com.ha.mobi.activity.ChattingActivity;
import com.ha.mobi.activity.ChattingPopupActivity;
import com.ha.mobi.activity.CouponAlertActivity;
import com.ha.mobi.activity.MyChattingActivity;
import com.ha.mobi.activity.NewSettingActivity;
import com.ha.mobi.activity.PopupPushActivity;
import com.ha.mobi.data.ChattingMessageData;
import com.ha.mobi.db.LocalChattingDB;
import com.ha.mobi.util.CouponAlertUtil;
import com.ha.server.ServerStandIn;
import com.ha.service.FCMService;
import com.ha.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's pushes through MobiApplication's onReceiveGcm, and the coupon alert's alarm. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private Application app;
    private NotificationManager nm;
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A static that outlives each test, so it is set again before every test.
        MobiApplication.USER_ID = "tester";
    }

    private void push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments come in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // A fresh service for every push, as the platform may create one per message.
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** The next screen the app starts, waiting up to 5 s of the main looper's time. */
    private Intent started(Class<? extends Activity> screen) {
        // 100 rounds of 50 ms of looper time make 5 s. The 10 ms real sleep in each round gives
        // background threads time to post.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            // Screens other than the wanted one are taken from the queue and skipped.
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) return next;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private static boolean has(List<JSONObject> rows, String key, String value) {
        // Matches on the row's JSON text. A string value must include its quotes: "\"3\"" finds
        // "mobi_idx":"3" but not a number 3.
        for (JSONObject row : rows) if (row.toString().contains("\"" + key + "\":" + value)) return true;
        return false;
    }

    @Test
    public void popupPushOpensItsPopupWhoseReserveButtonReservesTheGame() {
        push("notification_title", "Pre-register", "notification_msg", "A new game", "type", "B", "idx", "3");
        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class, started(PopupPushActivity.class)).setup().get();
        String shown = TestSupport.texts(popup.getWindow().getDecorView());
        // The texts checked are not the push's own, so the popup gets them from somewhere other
        // than the message.
        assertTrue(shown, shown.contains("Pre-register now") && shown.contains("Soccer Stars 27 opens soon"));
        popup.findViewById(R.id.out_push_bt_pati).performClick();
        // The reserve click finishes the popup once its request is done, so the parti row is
        // checked only after that.
        TestSupport.await(popup::isFinishing);
        assertTrue(has(server.rows("parti"), "mobi_idx", "\"3\""));
    }

    @Test
    public void cashPushOpensTheCashPopup() {
        push("type", "more_point");
        Intent intent = started(CashPopupActivity.class);
        // the popup itself: CashPopupActivityTest
        assertEquals("You earned points today.", intent.getStringExtra("contents"));
    }

    @Test
    public void plainPushShowsANotificationThatOpensItsLink() {
        push("notification_title", "News", "notification_msg", "Read the news", "notification_link", "https://www.example.com/news");
        // The notification is posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://www.example.com/news", tap.getDataString());
    }

    @Test
    public void pushSwitchOffShowsNoPush() {
        PreferenceUtil.with(app).put(AppConfig.PREF_PUSH_ENABLE, false);
        push("notification_title", "News", "notification_msg", "Read the news");
        push("notification_title", "Pre-register", "notification_msg", "A new game", "type", "B", "idx", "3");
        // Two seconds of looper time so a delayed popup would have come by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the plain push follows the push switch; a pre-registration push the notice switch, but
        // its popup the push switch too
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Only the pre-registration push gets a notification.
        assertEquals(1, shown.size());
        assertEquals("Pre-register", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Neither push starts a screen, the popup included.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void chattingPushShowsTheInvitationPopupOrStoresAndNotifiesTheMessage() {
        // no chat screen is open (earlier tests may leave one resumed in these statics)
        ChattingActivity.mListener = null;
        MyChattingActivity.reloadAction = null;
        NewSettingActivity.nowChattingReload = null;
        // the invitation popup comes up over a dark screen
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        push("type", "chatting", "state", "0", "send_userid", "friend", "send_usernick", "Friend",
                "notification_title", "MOBI", "notification_msg", "[Friend] invites you");
        ChattingPopupActivity popup = Robolectric.buildActivity(ChattingPopupActivity.class, started(ChattingPopupActivity.class)).setup().get();
        assertEquals("friend", popup.getIntent().getStringExtra("userid"));
        assertTrue(TestSupport.texts(popup.getWindow().getDecorView()).contains("[Friend] invites you"));
        popup.finish();

        // a message while its chat isn't open: kept for the chat, and notified
        push("type", "chatting", "send_userid", "friend", "send_usernick", "Friend", "send_date", "2026-12-14 03:00:00",
                "notification_title", "Friend", "notification_msg", "Hello!", "notification_link", "mobi://?chatting=friend");
        // The message is kept at once on receipt, so no wait is needed. The notification is
        // awaited below.
        List<ChattingMessageData> kept = LocalChattingDB.with(app).loadChatting();
        assertEquals(1, kept.size());
        assertEquals("Hello!", kept.get(0).contents);
        TestSupport.await(() -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "Hello!".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
    }

    @Test
    public void couponAlertAlarmListsTheGamesAndSavesThem() throws Exception {
        CouponAlertUtil.storeAlertTime(app, "09:00:00");
        CouponAlertUtil.setCouponAlertAlarm(app);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(am).peekNextScheduledAlarm());
        // Fires the alarm's PendingIntent as the system would at the stored time.
        shadowOf(am).peekNextScheduledAlarm().operation.send();
        CouponAlertActivity alert = Robolectric.buildActivity(CouponAlertActivity.class, started(CouponAlertActivity.class)).setup().get();
        ListView list = alert.findViewById(R.id.listView);
        // Measures and lays out the list so it makes its row views; texts sees only children that
        // exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        String shown = TestSupport.texts(alert.getWindow().getDecorView());
        assertTrue(shown, shown.contains("New coupons today!") && shown.contains("Dragon Quest Land"));
        // Saving the games to the server happens in the background after the screen shows.
        TestSupport.await(() -> !server.rows("coupon_alert").isEmpty());
    }
}
