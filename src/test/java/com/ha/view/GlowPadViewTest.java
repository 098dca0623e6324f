package com.ha.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlowPadViewTest {

	private final List<String> events = new ArrayList<>();

	private GlowPadView slider() {
		GlowPadView slider = new GlowPadView(RuntimeEnvironment.getApplication());
		slider.setBottomMoveable(false);
		slider.setEnableTargetCount(3);
		slider.setHandleY(0.75f);
		slider.setOuterRadius(150);
		slider.setHandleSize(100, 100);
		slider.setTargetRingSize(60);
		slider.setOnTriggerListener(new GlowPadView.OnTriggerListener() {
			public void onGrabbed(View v, int handle) { events.add("grabbed"); }
			public void onReleased(View v, int handle) { events.add("released"); }
			public void onTrigger(View v, int target) { events.add("trigger " + target); }
			public void onGrabbedStateChange(View v, int handle) { }
			public void onFinishFinalAnimation() { }
		});
		slider.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		slider.layout(0, 0, 480, 400);
		return slider;
	}

	private void drag(GlowPadView slider, float x, float y) {
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 245, 300, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (245 + x) / 2, (300 + y) / 2, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void dragFromHandleToTargetTriggersIt() {
		GlowPadView slider = slider();
		slider.setAlwaysVisibleTarget(2, true);
		slider.setTargetText(2, Html.fromHtml("<b>100</b> P"));
		slider.setTargetDrawable(0, new ColorDrawable(Color.RED));
		slider.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
		drag(slider, 80, 295); // handle at (240, 300); left target (2) at (90, 300)
		drag(slider, 250, 140); // top target (1) at (240, 150)
		assertEquals("[grabbed, released, trigger 2, grabbed, released, trigger 1]", events.toString());
	}

	@Test
	public void shortOrDownwardDragsAndMissedHandleTriggerNothing() {
		GlowPadView slider = slider();
		drag(slider, 300, 300); // released inside the ring
		drag(slider, 240, 600); // bottom is neither moveable nor enabled
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 60, 0));
		assertEquals("[grabbed, released, grabbed, released]", events.toString());
	}
}
