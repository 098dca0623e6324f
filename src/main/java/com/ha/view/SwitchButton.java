package com.ha.view;

import android.content.Context;
import android.util.AttributeSet;

/** The SDK's on/off switch: the kyleduo SwitchButton under the SDK's name. */
public class SwitchButton extends com.kyleduo.switchbutton.SwitchButton {
	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
