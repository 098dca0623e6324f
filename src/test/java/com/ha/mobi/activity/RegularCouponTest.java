package com.ha.mobi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ha.TestSupport;
import com.ha.mobi.AppConfig;
import com.ha.mobi.R;
import com.ha.mobi.data.RegularData;
import com.ha.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegularCouponTest {
    @Test
    public void listOpensTheDetailWhoseGetHandsOutTheCouponOnce() {
        TestSupport.server();
        PreferenceUtil.with(RuntimeEnvironment.getApplication()).put(AppConfig.PREF_USER_ID, "regular1");
        RegularActivity list = Robolectric.buildActivity(RegularActivity.class, new Intent()).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        TestSupport.await(() -> ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount() == 2);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Dragon Quest Land", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.coupons)).getChildCount());
        // a game whose coupons are all hidden from the list, drawn into the recycled row, shows none
        RegularData second = (RegularData) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getItem(1);
        for (RegularData.RegularCoupon hidden : second.coupons) hidden.listHide = true;
        View recycled = listView.getAdapter().getView(1, row, listView);
        assertEquals(0, ((ViewGroup) recycled.findViewById(R.id.coupons)).getChildCount());
        row = listView.getAdapter().getView(0, recycled, listView);
        row.performClick();

        Intent started = shadowOf(list).getNextStartedActivity();
        RegularDetailActivity detail = Robolectric.buildActivity(RegularDetailActivity.class, started).setup().get();
        ViewGroup coupons = detail.findViewById(R.id.coupons);
        TestSupport.await(() -> coupons.getChildCount() == 1);
        assertEquals("Dragon Quest Land", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        TextView coupon = coupons.findViewById(R.id.coupon);
        assertEquals("Touch to get", coupon.getText().toString());

        coupon.performClick();
        TestSupport.await(() -> ((TextView) coupons.findViewById(R.id.coupon)).getText().toString().equals("MONTH-GEMS"));
        // a second get: the server refuses it and its message shows
        coupons.findViewById(R.id.coupon).performClick();
        TestSupport.await(() -> "You already have this coupon.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.coupon).getVisibility()); // the code is back in place of the spinner
    }
}
