package com.ha.mobi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.ha.TestSupport;
import com.ha.mobi.R;
import com.ha.mobi.adapter.CashPagerAdapter;
import com.ha.mobi.data.CashData;
import com.ha.mobi.data.CashLogData;
import com.ha.mobi.db.CashDB;
import com.ha.mobi.db.LocalCashDB;
import com.ha.mobi.db.MemberDB;
import com.ha.service.LockScreenService;
import com.ha.util.PreferenceUtil;
import com.ha.view.GlowPadView;
import com.ha.view.VerticalViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Each test here runs against the server and the local cash items loaded in setUp, as the user
 * "tester" unless it signs in another.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // The user whose points the slide tests read; aJoinedUsersSlidesSaveItsPoints replaces it
        // with a fresh member.
        PreferenceUtil.with(app).put("id", "tester");
        // the cash items and their images come into the local db
        CashData.update(app);
        // The update finishes in the background, so wait for both rows and both cached images.
        // Otherwise the activity could be built with fewer than the two items the tests count.
        TestSupport.await(() -> {
            ArrayList<CashData> rows = LocalCashDB.with(app).select();
            // The select can give null before the first insert.
            return rows != null && rows.size() == 2 && new File(rows.get(0).cache).exists() && new File(rows.get(1).cache).exists();
        });
    }

    /** A screen-off through the lock screen service; the activity it started, if any. */
    private Intent screenOff() {
        // The service must exist before the broadcast so that its receiver gets it. It is
        // destroyed afterwards so the next call starts from a new one.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Robolectric delivers the broadcast on the main looper, so nothing is started until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        // Null when the service started nothing, which the disabled case relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffShowsTheCashItemsOnlyWhileEnabled() {
        Intent started = screenOff();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent so the activity gets exactly what the service sent.
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        CashPagerAdapter adapter = (CashPagerAdapter) ((VerticalViewPager) activity.findViewById(R.id.pager)).getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Try Star Fleet", adapter.getItem(0).name); // the higher priority first

        // switched off (the server's lockscreen_function_enable, LoadValueTask)
        PreferenceUtil.with(app).put("lockscreen_function_enable", false);
        // The first call has already taken its intent, so a null here means this screen-off
        // started nothing.
        assertNull(screenOff());
    }

    /** Slides the handle far to the left (dx < 0) or the right. */
    private static void slide(GlowPadView slider, float dx) {
        // The down must land on the handle, so the point follows the view's size. For example, 400
        // x 1000 gives (200, 845).
        float x = slider.getWidth() / 2f, y = slider.getHeight() * 0.845f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Only a down and an up, 100 ms apart with no moves, the up being dx away. A dx of -1000
        // from x = 200 ends at -800.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void slidingOpensOrSavesTheShownItem() {
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        VerticalViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(1); // Daily bonus: left opens its page, right saves its 5 points

        GlowPadView slider = activity.findViewById(R.id.slider);
        // Cleared so that getLatestDialog cannot return a dialog left from another test.
        ShadowDialog.reset();
        slide(slider, -1000);
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page is started through the application, not the lock screen, so the application's
        // shadow is checked.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("mobi://?page=point_report", opened.getStringExtra("url"));
        assertTrue(activity.isFinishing());

        // Read after the open, so only the right slide's credit is counted.
        int before = new CashDB(app).getCashUserDate().remainPoint;
        slide(slider, 1000);
        // Waits for exactly 5 more. A second credit would not match.
        TestSupport.await(() -> new CashDB(app).getCashUserDate().remainPoint == before + 5);
        // the texts follow the points: the user's own total and the log's
        assertEquals((before + 5) + " P", new CashDB(app).getCashUserDate().pointText);
        CashLogData.CashLogListData log = new CashDB(app).getCashLogList();
        // The total is the sum of the log rows, whatever they hold. Rows of 5 and 20 give "Total
        // 25 P".
        assertEquals("Total " + log.cashLogList.stream().mapToInt(row -> row.point).sum() + " P", log.totalPointMsg);
    }

    /** A freshly joined user's slides are its points: its text and its log's total. */
    @Test
    public void aJoinedUsersSlidesSaveItsPoints() {
        // A new member starts with no points, so two 5-point slides must give exactly 10.
        new MemberDB(app).join(null, null, "slider_1", "01055556666", true, true, true);
        PreferenceUtil.with(app).put("id", "slider_1");
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        ((VerticalViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1); // Daily bonus: right saves 5 points
        // Each credit is awaited before the next slide, so the totals read 5 and then 10.
        for (int saved = 5; saved <= 10; saved += 5) {
            slide(activity.findViewById(R.id.slider), 1000);
            int total = saved;
            TestSupport.await(() -> new CashDB(app).getCashUserDate().remainPoint == total);
        }
        assertEquals("10 P", new CashDB(app).getCashUserDate().pointText);
        assertEquals("Total 10 P", new CashDB(app).getCashLogList().totalPointMsg);
    }

    /** The install item opens the store; the game's install then saves the item's points. */
    @Test
    public void installItemCreditsItsPointsOnceTheGameIsInstalled() throws Exception {
        TestSupport.startApp();
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        int before = new CashDB(app).getCashUserDate().remainPoint;
        ShadowDialog.reset();
        slide(activity.findViewById(R.id.slider), 1000); // Try Star Fleet: right installs for 50 points
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming only opens the store. No points until the package is added.
        assertEquals(before, new CashDB(app).getCashUserDate().remainPoint);

        // The added package is the item's game. Its arrival is what credits the 50 points.
        TestSupport.broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.fleet", false);
        TestSupport.await(() -> new CashDB(app).getCashUserDate().remainPoint == before + 50);
    }

    @Test
    public void chosenFavouriteAppsShowOnTheLockScreen() {
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.appMenuGrid);
        assertEquals(1, grid.getAdapter().getCount()); // the add tile alone

        shadowOf(grid).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView apps = dialog.findViewById(R.id.selectAppList);
        // The picker loads in the background. Under Robolectric the only app listed is this one,
        // as the package name check below shows.
        TestSupport.await(() -> apps.getAdapter().getCount() == 1);
        shadowOf(apps).performItemClick(0);
        dialog.findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The chosen app at index 0, with the add tile after it.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(app.getPackageName(), ((PackageInfo) grid.getAdapter().getItem(0)).packageName);
    }
}
