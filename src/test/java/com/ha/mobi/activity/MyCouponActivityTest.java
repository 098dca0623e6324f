package com.ha.mobi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ha.TestSupport;
import com.ha.mobi.AppConfig;
import com.ha.mobi.R;
import com.ha.mobi.data.GameData;
import com.ha.mobi.data.RegularData;
import com.ha.mobi.db.GameDB;
import com.ha.mobi.db.SpecialDB;
import com.ha.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest {
    private static Adapter rows(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    private static ListView list(Fragment fragment) {
        View root = fragment.getView();
        return root.findViewById(root.findViewById(R.id.listview) != null ? R.id.listview : R.id.listView);
    }

    @Test
    public void tabsShowTheUsersCouponsAndMarkingOneUsedChangesIt() {
        TestSupport.server();
        PreferenceUtil.with(RuntimeEnvironment.getApplication()).put(AppConfig.PREF_USER_ID, "collector");
        MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class, new Intent()).setup().get();
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        assertEquals(4, tabs.size());
        // pre-registrations, game coupons, special coupons, regular coupons
        int[] counts = {1, 1, 1, 1};
        for (int i = 0; i < tabs.size(); i++) {
            ListView list = list(tabs.get(i));
            int count = counts[i];
            TestSupport.await(() -> list.getAdapter() != null && rows(list).getCount() == count);
        }
        ListView regular = list(tabs.get(3));
        View regularRow = regular.getAdapter().getView(0, null, regular);
        assertEquals("Block Puzzle Party", ((TextView) regularRow.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, regularRow.findViewById(R.id.got).getVisibility());

        SpecialDB specialDB = new SpecialDB(activity);
        GameDB gameDB = new GameDB(activity);
        assertFalse(specialDB.getMySpecialCouponList().get(0).isUsed);
        assertFalse(gameDB.loadGameList("20", null).get(0).isUsed);
        for (int tab : new int[]{1, 2}) {
            ListView list = list(tabs.get(tab));
            CheckBox used = list.getAdapter().getView(0, null, list).findViewById(R.id.used_checkbox);
            assertFalse(used.isChecked());
            used.performClick();
        }
        TestSupport.await(() -> specialDB.getMySpecialCouponList().get(0).isUsed && gameDB.loadGameList("20", null).get(0).isUsed);
    }

    /** Tabs that the system rebuilds, as after a rotation, show the same lists: the game coupons and the user's regular coupons. */
    @Test
    public void rebuiltTabsKeepTheirLists() {
        TestSupport.server();
        PreferenceUtil.with(RuntimeEnvironment.getApplication()).put(AppConfig.PREF_USER_ID, "collector");
        ActivityController<MyCouponActivity> controller = Robolectric.buildActivity(MyCouponActivity.class, new Intent()).setup();
        controller.recreate();
        List<Fragment> tabs = controller.get().getSupportFragmentManager().getFragments();
        ListView gameCoupons = list(tabs.get(1));
        TestSupport.await(() -> gameCoupons.getAdapter() != null && rows(gameCoupons).getCount() > 0);
        assertEquals("Block Puzzle Party", ((GameData) rows(gameCoupons).getItem(0)).game_name);
        ListView regular = list(tabs.get(3));
        TestSupport.await(() -> regular.getAdapter() != null && rows(regular).getCount() > 0);
        assertEquals(1, rows(regular).getCount());
        assertEquals("Block Puzzle Party", ((RegularData) rows(regular).getItem(0)).name);
    }
}
