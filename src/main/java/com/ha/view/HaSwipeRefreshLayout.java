package com.ha.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** The SDK's pull-to-refresh layout: the support library's SwipeRefreshLayout under the SDK's name. */
public class HaSwipeRefreshLayout extends SwipeRefreshLayout {
	public HaSwipeRefreshLayout(Context context) {
		super(context);
	}

	/**
	 * The constructor used when the layout is inflated from XML.
	 */
	public HaSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
