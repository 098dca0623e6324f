package com.ha.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The SDK's tab strip: the astuetz PagerSlidingTabStrip (its IconTabProvider is inherited), with
 * a top and bottom padding for the tabs as well.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {
	/**
	 * -1 means unset: the tabs keep their own top and bottom padding.
	 */
	private int tabPaddingTopBottom = -1;

	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTabPaddingTopBottom(int paddingPx) {
		tabPaddingTopBottom = paddingPx;
		applyTabPadding();
	}

	/** Unlike the astuetz strip's, the padding is given to the tabs already made as well. */
	@Override
	public void setTabPaddingLeftRight(int paddingPx) {
		super.setTabPaddingLeftRight(paddingPx);
		applyTabPadding();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The base call makes the tabs again, so the padding is given to the new ones after it.
		applyTabPadding();
	}

	/** Each tab made so far gets the left and right padding, and the top and bottom one when it is set. */
	private void applyTabPadding() {
		if (getChildCount() == 0)
			return;
		// The strip's first child is the row that holds the tabs.
		ViewGroup tabs = (ViewGroup) getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			int top = tabPaddingTopBottom < 0 ? tab.getPaddingTop() : tabPaddingTopBottom;
			int bottom = tabPaddingTopBottom < 0 ? tab.getPaddingBottom() : tabPaddingTopBottom;
			tab.setPadding(getTabPaddingLeftRight(), top, getTabPaddingLeftRight(), bottom);
		}
	}
}
