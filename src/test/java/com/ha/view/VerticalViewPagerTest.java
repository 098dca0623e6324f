package com.ha.view;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerticalViewPagerTest {

    @Test
    public void infinitePagerLoopsAndReportsAdapterIndex() {
        VerticalViewPager pager = new VerticalViewPager(RuntimeEnvironment.getApplication());
        final List<int[]> selected = new ArrayList<>();
        pager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
            public void onPageSelected(int section, int idx) {
                selected.add(new int[]{section, idx});
            }

            public void onPageScrolled(int section, int position, float offset, int offsetPx) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 2;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText("page " + position);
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
        pager.setInfinite(true);

        pager.setCurrentItem(1, false);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2, false); // past the last page: back to the first
        assertEquals(0, pager.getCurrentItem());
        int[] last = selected.get(selected.size() - 1);
        assertEquals(0, last[1]);
        assertEquals(selected.get(selected.size() - 2)[0] + 1, last[0]);
    }
}
