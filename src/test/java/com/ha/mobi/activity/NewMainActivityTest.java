package com.ha.mobi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ha.TestSupport;
import com.ha.dialog.CloseDialog;
import com.ha.dialog.IntroBannerDialog;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.data.LoginData;
import com.ha.mobi.db.MemberDB;
import com.ha.server.ServerStandIn;
import com.ha.template.HaSplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The main screen: tabs, deep links, badges, the intro banner and the close dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.RealTabActivity.class, RealTabHost.TabActivities.class})
public class NewMainActivityTest {
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Run both here and in tearDown, so no test starts with process-wide state left by
        // another.
        StartTest.newProcess();
        // a user joined and logged in, as LoginActivity keeps it
        new MemberDB(RuntimeEnvironment.getApplication()).join(null, null, "main_1", "01012341234", true, true, true);
        // Stores the login result as the logged-in user, the way the app keeps it.
        LoginData.storeUserData(RuntimeEnvironment.getApplication(), new MemberDB(RuntimeEnvironment.getApplication()).login("main_1"));
    }

    @After
    public void tearDown() {
        StartTest.newProcess();
    }

    private static TabActivity main(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class);
        if (link != null) intent.setData(Uri.parse(link));
        TabActivity main = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        // Lets the first tab and the work started by setup run before the caller looks.
        StartTest.idle();
        return main;
    }

    @Test
    public void eachTabShowsItsScreen() {
        TabActivity main = main(null);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < main.getTabHost().getTabWidget().getTabCount(); i++) {
            main.getTabHost().setCurrentTab(i);
            StartTest.idle();
            shown.add(main.getCurrentActivity().getClass().getSimpleName());
        }
        assertEquals(List.of("GameTabActivity", "GameTabActivity", "SpecialActivity", "RegularActivity", "BoardActivity", "RecommendActivity",
                "FGTActivity", "NoticeActivity", "NewSettingActivity", "EventActivity"), shown);
        // Only the first six tabs are checked for a bitmap picture.
        for (int i = 0; i < 6; i++) { // each page's tab shows its word in a picture
            assertTrue(((ImageView) main.getTabWidget().getChildTabViewAt(i)).getDrawable().getCurrent() instanceof BitmapDrawable);
        }
    }

    @Test
    public void deepLinksOpenTheirTabOrDetail() {
        assertEquals(NoticeActivity.class, main("mobi://?page=notice").getCurrentActivity().getClass());
        TabActivity notice = main("mobi://?notice=2");
        // Idles up to 100 times until the notice text shows. The assertion below then fails if it
        // never did.
        for (int i = 0; i < 100 && !TestSupport.texts(notice.getWindow().getDecorView()).contains("Maintenance on Monday 04:00."); i++) StartTest.idle();
        assertTrue(TestSupport.texts(notice.getWindow().getDecorView()).contains("Maintenance on Monday 04:00.")); // that notice open
        // The notice opens inside the tab, not as a started activity.
        assertNull(shadowOf((Activity) notice).getNextStartedActivity()); // and nothing else started
        TabActivity top = main("mobi://?notice=1"); // the notice that lists first opens too
        for (int i = 0; i < 100 && !TestSupport.texts(top.getWindow().getDecorView()).contains("Coupons for your games, every day."); i++) StartTest.idle();
        assertTrue(TestSupport.texts(top.getWindow().getDecorView()).contains("Coupons for your games, every day."));
        TabActivity main = main("mobi://?game=1");
        Intent detail = StartTest.next(main);
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void aChatNotificationsLinkReachesTheChatThroughTheSplash() {
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse("mobi://?chatting=friend"));
        // The link must resolve to SplashActivity through the manifest, as a notification tap
        // would.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0);
        assertEquals(SplashActivity.class.getName(), resolved.activityInfo.name);
        HaSplashActivity.skipSplash = true; // the app is running
        Activity splash = Robolectric.buildActivity(SplashActivity.class, tap.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name)).setup().get();
        // Each screen is built from the intent the previous one started: splash, then login, then
        // main, then chat.
        Activity login = Robolectric.buildActivity(NewLoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Activity main = Robolectric.buildActivity(NewMainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        Intent chat = StartTest.next(main);
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        // The user id comes from the link's chatting value.
        assertEquals("friend", chat.getStringExtra("userid"));
    }

    @Test
    public void startSendsThePushTokenToTheUsersRow() throws Exception {
        // Deleted so that the token read below is one the server cannot already hold.
        FirebaseInstanceId.getInstance().deleteInstanceId(); // a token no row holds yet
        main(null);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The token goes up in the background, so poll the user rows until main_1 holds it.
        TestSupport.await(() -> server.rows("user").stream().anyMatch(u -> "main_1".equals(u.optString("userid")) && token.equals(u.optString("gcmid"))));
        assertEquals(token, MobiApplication.GCM_ID);
    }

    @Test
    public void badgesFollowTheServersBundle() {
        TabActivity main = main(null);
        TestSupport.await(() -> main.findViewById(R.id.newEvent).getVisibility() == View.VISIBLE); // new_event "1"
        assertEquals(View.GONE, main.findViewById(R.id.newAdwall).getVisibility()); // new_adwall "0"
    }

    @Test
    public void backShowsTheCloseDialogAndExitClosesTheApp() {
        TabActivity main = main(null);
        main.onBackPressed();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof CloseDialog
                && TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Leave the app?"));
        Dialog close = ShadowDialog.getLatestDialog();
        TestSupport.await(close.findViewById(com.ha.R.id.banner)::hasOnClickListeners); // its banner, once loaded
        clickText(close.getWindow().getDecorView(), "Leave");
        StartTest.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void introBannerShowsOnlyWhenTheServerHasOne() throws Exception {
        // bannerTable is a private static, so it is reached by reflection and cleared between
        // mains.
        java.lang.reflect.Field cache = com.ha.util.BannerManager.class.getDeclaredField("bannerTable");
        cache.setAccessible(true);
        cache.set(null, null); // a new process: the SDK keeps the banners it has loaded
        main(null);
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof IntroBannerDialog);
        View banner = ShadowDialog.getLatestDialog().findViewById(com.ha.R.id.banner);
        TestSupport.await(banner::hasOnClickListeners); // set once its image has loaded
        banner.performClick();
        StartTest.idle();
        // The banner starts its link through the application. Its data string is then reused as a
        // deep link.
        String link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(SpecialActivity.class, main(link).getCurrentActivity().getClass()); // the banner's page
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();

        List<JSONObject> intro = new ArrayList<>();
        // Only the intro banners, whose table ends in "intro", are removed.
        for (JSONObject row : server.table("banner")) if (row.optString("table").endsWith("intro")) intro.add(row);
        server.table("banner").removeAll(intro);
        try {
            // Cleared again so that main reads the emptied table, not the cached banners.
            cache.set(null, null);
            main(null);
            // There is nothing to wait for when no dialog comes, so idle a fixed 20 times before
            // checking.
            for (int i = 0; i < 20; i++) StartTest.idle();
            assertFalse(ShadowDialog.getLatestDialog() instanceof IntroBannerDialog);
        } finally {
            // Restored so that later tests still find the intro banners.
            server.table("banner").addAll(intro);
        }
    }

    // Walks the whole tree and clicks every TextView with that exact text, not only the first.
    private static void clickText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) clickText(((android.view.ViewGroup) view).getChildAt(i), text);
        }
    }
}
