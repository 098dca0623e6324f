package com.ha.view;

import android.content.Context;

/** The page shown when a web page fails to load: the ADBox SDK's error view under the SDK's name. */
public class HaWebErrorView extends com.ha.adbox.sdk.view.HaWebErrorView {
	/**
	 * With only this constructor, the view is made in code and cannot be inflated from XML.
	 */
	public HaWebErrorView(Context context) {
		super(context);
	}
}
