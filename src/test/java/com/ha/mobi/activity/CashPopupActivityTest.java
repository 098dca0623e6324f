package com.ha.mobi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ha.TestSupport;
import com.ha.mobi.R;
import com.ha.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CashPopupActivityTest {

    @Test
    public void showsTheServersPopupAndCloses() {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.with(app).put("id", "tester");

        CashPopupActivity.start(app);
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // it opens 1.5 s after the answer
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("mobi://?page=point_report", started.getStringExtra("link"));
        CashPopupActivity popup = Robolectric.buildActivity(CashPopupActivity.class, started).setup().get();
        String texts = TestSupport.texts(popup.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Points\n") && texts.contains("You earned points today."));

        popup.findViewById(R.id.out_push_bt_close).performClick();
        assertTrue(popup.isFinishing());
    }
}
