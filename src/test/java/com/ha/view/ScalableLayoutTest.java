package com.ha.view;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.ha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScalableLayoutTest {

    @Test
    public void childrenScaleFromBaseSizeToWidth() {
        ScalableLayout sl = new ScalableLayout(RuntimeEnvironment.getApplication(), 100, 50);
        View child = new View(sl.getContext());
        TextView text = new TextView(sl.getContext());
        sl.addView(child, 10, 20, 30, 10);
        sl.addView(text, 0, 0, 100, 10);
        sl.setScale_TextSize(text, 5);
        sl.moveChildView(child, 50, 20);

        sl.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        sl.layout(0, 0, sl.getMeasuredWidth(), sl.getMeasuredHeight());

        assertEquals(4f, sl.getScale(), 0f);
        assertEquals(200, sl.getHeight());
        assertEquals(200, child.getLeft());
        assertEquals(80, child.getTop());
        assertEquals(120, child.getWidth());
        assertEquals(40, child.getHeight());
        assertEquals(20f, text.getTextSize(), 0f);
    }

    @Test
    public void layoutXmlPlacesChildrenInBaseUnits() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.ha_sdk_view_top_banner, null);
        root.measure(MeasureSpec.makeMeasureSpec(360, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());

        assertEquals(125, root.getHeight()); // 720 x 250 base at half scale
        View wheel = root.findViewById(R.id.ha_top_banner_progress);
        assertEquals(155, wheel.getLeft());
        assertEquals(50, wheel.getWidth());
    }

    @Test
    public void screensSizedFromTheScaleUse720Units() {
        int[][] layouts = {{R.layout.activity_my_coupon, R.id.scalableLayout}, {R.layout.activity_my_chatting, R.id.scalableLayout},
                {R.layout.activity_fgt_detail, R.id.flip_sl}, {R.layout.signout_popup, R.id.sl}};
        for (int[] layout : layouts) {
            View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout[0], null);
            root.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            assertEquals(1f, ((ScalableLayout) root.findViewById(layout[1])).getScale(), 0f);
        }
    }
}
