package com.ha.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {

    @Test
    public void tabClickSelectsPageAndTabsGetTheirPadding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public CharSequence getPageTitle(int position) {
                return "tab " + position;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(activity);
        tabs.setTabPaddingTopBottom(7);
        tabs.setViewPager(pager);
        tabs.setTabPaddingLeftRight(0);

        ViewGroup tabViews = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, tabViews.getChildCount());
        assertEquals(7, tabViews.getChildAt(2).getPaddingTop());
        assertEquals(7, tabViews.getChildAt(2).getPaddingBottom());
        assertEquals(0, tabViews.getChildAt(2).getPaddingLeft());
        tabViews.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
    }
}
