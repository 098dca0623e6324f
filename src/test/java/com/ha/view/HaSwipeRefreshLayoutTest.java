package com.ha.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class HaSwipeRefreshLayoutTest {

    @Test
    public void pullingDownStartsRefreshing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HaSwipeRefreshLayout layout = new HaSwipeRefreshLayout(activity);
        layout.addView(new View(activity));
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();

        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 800; y += 20)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue(layout.isRefreshing());
    }
}
