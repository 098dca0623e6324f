package com.ha.mobi.activity;

import static com.ha.TestSupport.await;
import static com.ha.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ha.TestSupport;
import com.ha.activity.ImageActivity;
import com.ha.mobi.AppConfig;
import com.ha.mobi.R;
import com.ha.mobi.data.GameData;
import com.ha.mobi.db.GameDB;
import com.ha.mobi.dialog.CopyDialog;
import com.ha.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.util.Arrays;

/** The game jobs: list tabs, search, coupon, reservation and the detail screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GameJobsTest {
    private Activity main;

    @Before
    public void setUp() {
        TestSupport.server();
        main = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceUtil.with(main).put(AppConfig.PREF_USER_ID, "gamer9");
    }

    /** A screen that runs as a tab, under parent (NewMainActivity's tabs are not built here). */
    private static <T extends Activity> T tab(Class<T> type, Intent intent, Activity parent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setParent(parent);
        return controller.setup().get();
    }

    private static GameActivity list(Intent intent, Activity parent, String shown) {
        GameActivity list = tab(GameActivity.class, intent, parent);
        View root = list.findViewById(R.id.list_view);
        await(() -> texts(root).contains(shown));
        return list;
    }

    /** The reservation tabs' host, as NewMainActivity runs it: GameActivity tabs reach the main screen through it. */
    private GameTabActivity reservationTabs() {
        return tab(GameTabActivity.class, new Intent().putExtra("TabTag", "0"), main);
    }

    private static String shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void eachTabShowsItsGamesAndAnEmptyGenreItsMessage() {
        GameTabActivity reservations = reservationTabs();
        ShadowTabHost tabs = shadowOf(reservations.getTabHost());
        Intent notReleased = shadowOf(tabs.getSpecByTag("10")).getContentAsIntent();
        Intent released = shadowOf(tabs.getSpecByTag("11")).getContentAsIntent();

        GameActivity first = list(notReleased, reservations, "Soccer Stars 27");
        assertFalse(shown(first).contains("Dragon Quest Land"));
        await(first.findViewById(com.ha.R.id.ha_top_banner_image)::hasOnClickListeners); // its banner, once loaded
        String shown = shown(list(released, reservations, "Dragon Quest Land"));
        assertTrue(shown.contains("Block Puzzle Party"));
        assertFalse(shown.contains("Soccer Stars 27"));

        assertFalse(shown(list(new Intent().putExtra("TabTag", "13"), main, "Dragon Quest Land")).contains("Block Puzzle Party"));
        list(new Intent().putExtra("TabTag", "14"), main, "TCG 게임 쿠폰 준비 중 입니다.");
    }

    @Test
    public void aListAnsweredBeforeItsScreenResumesKeepsItsGames() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("TabTag", "10"));
        shadowOf(controller.get()).setParent(main);
        synchronized (TestSupport.server()) {
            controller.create();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10); // the answer is posted
        controller.start().resume().visible(); // onResume reloads the list, still empty on the screen
        await(() -> shown(controller.get()).contains("Soccer Stars 27"));
    }

    @Test
    public void searchShowsOnlyMatchingGamesOrItsNoResultMessage() {
        GameActivity all = list(new Intent().putExtra("TabTag", "12"), main, "Soccer Stars 27");
        EditText input = all.findViewById(R.id.searchBox_list);
        input.setText("Puzzle");
        all.findViewById(R.id.searchButton_list).performClick();
        await(() -> !shown(all).contains("Soccer Stars 27"));
        await(() -> shown(all).contains("Block Puzzle Party"));
        assertFalse(shown(all).contains("Dragon Quest Land"));

        input.setText("Zelda");
        all.findViewById(R.id.searchButton_list).performClick();
        await(() -> shown(all).contains("[Zelda] 의 검색 결과가 없습니다."));
        assertFalse(shown(all).contains("Block Puzzle Party"));
    }

    @Test
    public void aSearchMadeWhileTheListStillLoadsRunsOnceThatLoadEnds() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("TabTag", "12"));
        shadowOf(controller.get()).setParent(main);
        GameActivity all = controller.get();
        synchronized (TestSupport.server()) {
            controller.setup();
            ((EditText) all.findViewById(R.id.searchBox_list)).setText("Puzzle");
            all.findViewById(R.id.searchButton_list).performClick();
        }
        await(() -> shown(all).contains("Block Puzzle Party") && !shown(all).contains("Soccer Stars 27"));
    }

    @Test
    public void couponIsHandedOutShownAndCopiedThenRefusedOnASecondTry() {
        GameActivity rpg = list(new Intent().putExtra("TabTag", "13"), reservationTabs(), "Dragon Quest Land");
        assertFalse(shown(rpg).contains("DRAGON-500")); // the code shows only once taken
        rpg.findViewById(R.id.coupon_text).performClick();
        await(() -> ((GameData) ((ListView) rpg.findViewById(R.id.list_view)).getItemAtPosition(2)).coupState == GameData.COUP_STATE_COUPON_GOT);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(rpg).contains("DRAGON-500"));

        rpg.findViewById(R.id.copy).performClick();
        Dialog copy = ShadowDialog.getLatestDialog();
        assertTrue(copy instanceof CopyDialog);
        assertEquals("DRAGON-500", ((TextView) copy.findViewById(R.id.pop_coupon_text)).getText().toString());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("DRAGON-500", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // shown again as taken, with its code; a second request is refused
        GameDetailActivity detail = detail("1");
        assertTrue(shown(detail).contains("DRAGON-500"));
        assertFalse(detail.findViewById(R.id.coupon_background).hasOnClickListeners());
        assertEquals("You already have this coupon.", new GameDB(main).getCoupon("1", false).getString("toast_msg"));
    }

    @Test
    public void reservingAGameChangesItsButton() {
        GameActivity notReleased = list(new Intent().putExtra("TabTag", "10"), reservationTabs(), "Soccer Stars 27");
        View button = notReleased.findViewById(R.id.couponButton);
        assertTrue(button.isEnabled());
        button.performClick();
        await(() -> !notReleased.findViewById(R.id.couponButton).isEnabled());
        // shown again as reserved; a second reservation is not stored again
        assertFalse(list(new Intent().putExtra("TabTag", "10"), reservationTabs(), "Soccer Stars 27").findViewById(R.id.couponButton).isEnabled());
        new GameDB(main).reserveGame("3", false);
        assertEquals(1, TestSupport.server().rows("parti").stream().filter(r -> "gamer9".equals(r.optString("userid"))).count());
    }

    private GameDetailActivity detail(String idx) {
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class,
                new Intent(main, GameDetailActivity.class).putExtra("idx", idx)).setup().get();
        await(() -> shown(detail).contains("Dragon Quest Land"));
        return detail;
    }

    @Test
    public void detailShowsNameImagesAndCouponStateAndOpensAnImageOrRefusesAnUnknownGame() {
        GameDetailActivity detail = detail("1");
        ViewPager pager = detail.findViewById(R.id.imageViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.coupon).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.copy).getVisibility());

        pager.findViewById(com.ha.R.id.image).performClick();
        Intent image = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        String server = TestSupport.server().getUrl();
        assertEquals(Arrays.asList(server + "/img/dragon1.png", server + "/img/dragon2.png"), image.getStringArrayListExtra("images"));

        Robolectric.buildActivity(GameDetailActivity.class, new Intent().putExtra("idx", "999")).setup();
        await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("비정상적인 접근입니다."));
    }
}
