package com.ha.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ha.R;

/**
 * A layout whose children are placed in base units (scale width x scale height); the whole is
 * scaled to the layout's width, so children keep their proportions on every screen.
 * Children without a scaled size are laid out as in a FrameLayout.
 */
public class ScalableLayout extends FrameLayout {
	/**
	 * Base size in units: 100 x 100 unless set by attributes or by the constructor.
	 */
	private float mScaleWidth = 100f, mScaleHeight = 100f;
	private float mScale = 1f;

	public ScalableLayout(Context context) {
		super(context);
	}

	public ScalableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScalableLayout);
		mScaleWidth = a.getFloat(R.styleable.ScalableLayout_scale_base_width, mScaleWidth);
		mScaleHeight = a.getFloat(R.styleable.ScalableLayout_scale_base_height, mScaleHeight);
		a.recycle();
	}

	public ScalableLayout(Context context, float scaleWidth, float scaleHeight) {
		super(context);
		mScaleWidth = scaleWidth;
		mScaleHeight = scaleHeight;
	}

	public float getScaleWidth() {
		return mScaleWidth;
	}

	public float getScaleHeight() {
		return mScaleHeight;
	}

	public void setScaleWidth(float scaleWidth) {
		mScaleWidth = scaleWidth;
		requestLayout();
	}

	public void setScaleHeight(float scaleHeight) {
		mScaleHeight = scaleHeight;
		requestLayout();
	}

	/** Pixels per base unit, known once the layout is measured. */
	public float getScale() {
		return mScale;
	}

	public LayoutParams getChildLayoutParams(View child) {
		return (LayoutParams) child.getLayoutParams();
	}

	/**
	 * left, top, width and height are in base units, not pixels.
	 */
	public void addView(View child, float left, float top, float width, float height) {
		addView(child, new LayoutParams(left, top, width, height));
	}

	public void moveChildView(View child, float left, float top) {
		LayoutParams lp = getChildLayoutParams(child);
		// Keeps the child's size in units.
		moveChildView(child, left, top, lp.mWidth, lp.mHeight);
	}

	public void moveChildView(View child, float left, float top, float width, float height) {
		LayoutParams lp = getChildLayoutParams(child);
		lp.mLeft = left;
		lp.mTop = top;
		lp.mWidth = width;
		lp.mHeight = height;
		// Setting the params again asks for a new layout, so the move shows at the next measure.
		child.setLayoutParams(lp);
	}

	/**
	 * textSize is in base units; the pixel size is set when this layout is measured again.
	 */
	public void setScale_TextSize(TextView textView, float textSize) {
		getChildLayoutParams(textView).mTextSize = textSize;
		textView.requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wMode = MeasureSpec.getMode(widthMeasureSpec), hMode = MeasureSpec.getMode(heightMeasureSpec);
		int wSize = MeasureSpec.getSize(widthMeasureSpec), hSize = MeasureSpec.getSize(heightMeasureSpec);
		// The width sets the scale when it is bounded, else the height does; with neither, the
		// last scale stays. E.g. 1080 px over base width 100 gives 10.8 px per unit.
		if (wMode != MeasureSpec.UNSPECIFIED && mScaleWidth > 0)
			mScale = wSize / mScaleWidth;
		else if (hMode != MeasureSpec.UNSPECIFIED && mScaleHeight > 0)
			mScale = hSize / mScaleHeight;
		// Unless fixed exactly, the size follows the base: base 100 x 50 at scale 10.8 gives 1080
		// x 540 px.
		int width = wMode == MeasureSpec.EXACTLY ? wSize : Math.round(mScaleWidth * mScale);
		int height = hMode == MeasureSpec.EXACTLY ? hSize : Math.round(mScaleHeight * mScale);

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child.getLayoutParams() instanceof LayoutParams))
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Only a child with both a width and a height in units is placed by units; any other
			// keeps its FrameLayout size and margins.
			if (lp.mWidth > 0 && lp.mHeight > 0) {
				lp.width = Math.round(lp.mWidth * mScale);
				lp.height = Math.round(lp.mHeight * mScale);
				lp.leftMargin = Math.round(lp.mLeft * mScale);
				lp.topMargin = Math.round(lp.mTop * mScale);
				// Margins from the top-left corner place the child, so the gravity must be
				// top-left.
				lp.gravity = Gravity.LEFT | Gravity.TOP;
			}
			if (lp.mTextSize > 0 && child instanceof TextView) {
				float px = lp.mTextSize * mScale;
				// Set only on a change, since each setTextSize asks for another layout.
				if (((TextView) child).getTextSize() != px)
					((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
			}
		}
		// Children are measured against the final size, which this layout takes exactly.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Fills the layout with no size in units, so such a child is laid out as in a FrameLayout.
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {
		private float mLeft, mTop, mWidth, mHeight, mTextSize;

		public LayoutParams(float left, float top, float width, float height) {
			// The pixel size stays 0 until the layout is measured.
			super(0, 0, Gravity.LEFT | Gravity.TOP);
			mLeft = left;
			mTop = top;
			mWidth = width;
			mHeight = height;
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScalableLayout_Layout);
			// An unset attribute is 0, and a width or height of 0 leaves the child unscaled.
			mLeft = a.getFloat(R.styleable.ScalableLayout_Layout_scale_left, 0);
			mTop = a.getFloat(R.styleable.ScalableLayout_Layout_scale_top, 0);
			mWidth = a.getFloat(R.styleable.ScalableLayout_Layout_scale_width, 0);
			mHeight = a.getFloat(R.styleable.ScalableLayout_Layout_scale_height, 0);
			mTextSize = a.getFloat(R.styleable.ScalableLayout_Layout_scale_textsize, 0);
			a.recycle();
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			// From other params only the base class's copy is kept; the unit values stay 0.
			if (source instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) source;
				mLeft = lp.mLeft;
				mTop = lp.mTop;
				mWidth = lp.mWidth;
				mHeight = lp.mHeight;
				mTextSize = lp.mTextSize;
			}
		}

		public float getScale_Left() {
			return mLeft;
		}

		public float getScale_Top() {
			return mTop;
		}

		public float getScale_Width() {
			return mWidth;
		}

		public float getScale_Height() {
			return mHeight;
		}

		public void setScale_Left(float left) {
			mLeft = left;
		}

		public void setScale_Width(float width) {
			mWidth = width;
		}

		public void setScale_Height(float height) {
			mHeight = height;
		}
	}
}
