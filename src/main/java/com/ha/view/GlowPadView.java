package com.ha.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlock slider: a handle that the user drags from the centre toward targets placed on a ring.
 * Target i sits at i * 90 degrees counter-clockwise from the right (0 right, 1 top, 2 left,
 * 3 bottom); only the first setEnableTargetCount targets take part. Releasing the handle once it
 * has reached the ring in a target's quarter calls onTrigger with that target's index.
 * Targets not marked always-visible are shown only while the handle is held.
 */
public class GlowPadView extends View {

	private static final int SLOTS = 4;
	private static final int NO_HANDLE = 0;
	private static final int CENTER_HANDLE = 1;

	public interface OnTriggerListener {
		void onGrabbed(View v, int handle);

		void onReleased(View v, int handle);

		void onTrigger(View v, int target);

		void onGrabbedStateChange(View v, int handle);

		void onFinishFinalAnimation();
	}

	private final Drawable[] targetDrawables = new Drawable[SLOTS];
	private final CharSequence[] targetTexts = new CharSequence[SLOTS];
	private final boolean[] alwaysVisible = new boolean[SLOTS];
	private int enableTargetCount = SLOTS;
	private boolean bottomMoveable = true;
	private float handleY = 0.5f;
	private int outerRadius, handleWidth, handleHeight, targetRingSize, targetTextMargin;

	private OnTriggerListener listener;
	private boolean grabbed;
	private float handleX, handleYPos;
	private int activeTarget = -1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public GlowPadView(Context context) {
		this(context, null);
	}

	public GlowPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		outerRadius = Math.round(100 * density);
		handleWidth = handleHeight = Math.round(64 * density);
		targetRingSize = Math.round(40 * density);
		targetTextMargin = Math.round(4 * density);
		textPaint.setTextSize(14 * density);
		textPaint.setColor(0xFFFFFFFF);
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		this.listener = listener;
	}

	/** false keeps the handle from being dragged below its starting line. */
	public void setBottomMoveable(boolean moveable) {
		bottomMoveable = moveable;
	}

	public void setEnableTargetCount(int count) {
		enableTargetCount = Math.min(count, SLOTS);
		invalidate();
	}

	public void setAlwaysVisibleTarget(int target, boolean visible) {
		alwaysVisible[target] = visible;
		invalidate();
	}

	public void setTargetText(int target, CharSequence text) {
		targetTexts[target] = text;
		invalidate();
	}

	public void setTargetDrawable(int target, Drawable drawable) {
		targetDrawables[target] = drawable;
		invalidate();
	}

	/** The handle's centre as a fraction of the view's height. */
	public void setHandleY(float y) {
		handleY = y;
		invalidate();
	}

	public void setOuterRadius(int radius) {
		outerRadius = radius;
		invalidate();
	}

	public void setHandleSize(int width, int height) {
		handleWidth = width;
		handleHeight = height;
		invalidate();
	}

	public void setTargetRingSize(int size) {
		targetRingSize = size;
		invalidate();
	}

	public void setTargetTextSize(int size) {
		textPaint.setTextSize(size);
		invalidate();
	}

	public void setTargetTextMargin(int margin) {
		targetTextMargin = margin;
		invalidate();
	}

	private float centerX() {
		return getWidth() / 2f;
	}

	private float centerY() {
		return getHeight() * handleY;
	}

	private float targetX(int i) {
		return centerX() + outerRadius * (float) Math.cos(i * Math.PI / 2);
	}

	private float targetY(int i) {
		return centerY() - outerRadius * (float) Math.sin(i * Math.PI / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float dx = event.getX() - centerX(), dy = event.getY() - centerY();
				if (Math.hypot(dx, dy) > Math.max(handleWidth, handleHeight) / 2f)
					return false;
				grabbed = true;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				moveHandle(event.getX(), event.getY());
				if (listener != null) {
					listener.onGrabbed(this, CENTER_HANDLE);
					listener.onGrabbedStateChange(this, CENTER_HANDLE);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (grabbed)
					moveHandle(event.getX(), event.getY());
				return grabbed;
			case MotionEvent.ACTION_UP:
				if (grabbed)
					moveHandle(event.getX(), event.getY());
				release(true);
				return true;
			case MotionEvent.ACTION_CANCEL:
				release(false);
				return true;
		}
		return super.onTouchEvent(event);
	}

	/** Follows the finger up to the ring and picks the enabled target of the quarter it reached. */
	private void moveHandle(float x, float y) {
		if (!bottomMoveable)
			y = Math.min(y, centerY());
		float dx = x - centerX(), dy = y - centerY();
		float dist = (float) Math.hypot(dx, dy);
		if (dist > outerRadius) {
			dx = dx * outerRadius / dist;
			dy = dy * outerRadius / dist;
		}
		handleX = centerX() + dx;
		handleYPos = centerY() + dy;

		activeTarget = -1;
		if (dist >= outerRadius - targetRingSize / 2f) {
			double angle = Math.atan2(-dy, dx);
			int slot = (int) Math.round(angle / (Math.PI / 2));
			slot = (slot + SLOTS) % SLOTS;
			if (slot < enableTargetCount)
				activeTarget = slot;
		}
		invalidate();
	}

	private void release(boolean trigger) {
		if (!grabbed)
			return;
		int target = trigger ? activeTarget : -1;
		grabbed = false;
		activeTarget = -1;
		invalidate();
		if (listener == null)
			return;
		listener.onReleased(this, CENTER_HANDLE);
		listener.onGrabbedStateChange(this, NO_HANDLE);
		if (target != -1)
			listener.onTrigger(this, target);
		listener.onFinishFinalAnimation();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = centerX(), cy = centerY();
		if (grabbed) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(0x66FFFFFF);
			canvas.drawCircle(cx, cy, outerRadius, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		float r = targetRingSize / 2f;
		for (int i = 0; i < enableTargetCount; i++) {
			if (!grabbed && !alwaysVisible[i])
				continue;
			float tx = targetX(i), ty = targetY(i);
			if (i == activeTarget) {
				paint.setColor(0x99FFD54F);
				canvas.drawCircle(tx, ty, r * 1.3f, paint);
			}
			Drawable d = targetDrawables[i];
			if (d != null) {
				d.setBounds(Math.round(tx - r), Math.round(ty - r), Math.round(tx + r), Math.round(ty + r));
				d.draw(canvas);
			} else {
				paint.setColor(0xFF4DB6AC);
				canvas.drawCircle(tx, ty, r, paint);
			}
			CharSequence text = targetTexts[i];
			if (text != null && text.length() > 0) {
				int width = Math.max(targetRingSize, outerRadius);
				StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
						.setAlignment(Layout.Alignment.ALIGN_CENTER).build();
				canvas.save();
				canvas.translate(tx - width / 2f, ty + r + targetTextMargin);
				layout.draw(canvas);
				canvas.restore();
			}
		}
		float hx = grabbed ? handleX : cx, hy = grabbed ? handleYPos : cy;
		oval.set(hx - handleWidth / 2f, hy - handleHeight / 2f, hx + handleWidth / 2f, hy + handleHeight / 2f);
		paint.setColor(grabbed ? 0xFFFFD54F : 0xCCFFFFFF);
		canvas.drawOval(oval, paint);
	}
}
