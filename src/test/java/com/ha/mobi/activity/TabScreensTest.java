package com.ha.mobi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ha.TestSupport;
import com.ha.dialog.IntroBannerDialog;
import com.ha.mobi.R;
import com.ha.mobi.data.BannerData;
import com.ha.mobi.data.RecommendData;
import com.ha.server.ServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The notice, event and recommendation tabs, each started on its own. */
@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {

    @Test
    public void noticesListTheServersNoticesAndExpandOne() {
        TestSupport.server();
        Activity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ExpandableListView list = notices.findViewById(R.id.elv_list);
        // Waits for both notice groups to be laid out.
        TestSupport.await(() -> list.getExpandableListAdapter() != null && list.getChildCount() == 2);
        String shown = TestSupport.texts(list);
        assertTrue(shown, shown.contains("Welcome") && shown.contains("Server check"));
        // A notice's body stays hidden until its group is expanded.
        assertFalse(shown.contains("Maintenance on Monday 04:00."));

        // The group order isn't fixed, so the index of "Server check" is found first.
        int group = "Server check".equals(((com.ha.mobi.data.NoticeData) list.getExpandableListAdapter().getGroup(0)).subject) ? 0 : 1;
        list.performItemClick(list.getChildAt(group), group, list.getExpandableListAdapter().getGroupId(group));
        TestSupport.await(() -> TestSupport.texts(list).contains("Maintenance on Monday 04:00."));
        assertTrue(list.isGroupExpanded(group));
    }

    @Test
    public void eventsListBannersAndAClickIsReported() throws Exception {
        ServerStandIn server = TestSupport.server();
        Activity events = Robolectric.buildActivity(EventActivity.class).setup().get();
        ListView list = events.findViewById(R.id.listView);
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null && list.getChildCount() > 0);
        assertEquals("Winter event", ((BannerData) list.getAdapter().getItem(0)).subject);
        // The log size is taken before the click, so the new row can be told apart from the old
        // ones.
        int before = server.table("log").size();
        android.view.View banner = list.getChildAt(0).findViewById(R.id.banner);
        TestSupport.await(banner::hasOnClickListeners); // set once the image has loaded
        banner.performClick();
        TestSupport.await(() -> server.table("log").size() > before);
        // The newest log row is the one the click made.
        JSONObject click = server.table("log").get(server.table("log").size() - 1);
        assertEquals("mobi_banner_event", click.optString("table"));
    }

    @Test
    public void recommendationTabListsGames() {
        TestSupport.server();
        Activity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        ListView list = recommend.findViewById(R.id.listView);
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2); // header and footer around the games
        // Index 0 is the header, so index 1 is the first game.
        RecommendData game = (RecommendData) list.getAdapter().getItem(1);
        assertEquals("com.example.fleet", game.packageName);
    }
}
