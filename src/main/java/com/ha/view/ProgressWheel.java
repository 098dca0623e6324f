package com.ha.view;

import android.content.Context;
import android.util.AttributeSet;

/** The SDK's spinning wheel: the materialish-progress ProgressWheel under the SDK's name. */
public class ProgressWheel extends com.pnikosis.materialishprogress.ProgressWheel {
	public ProgressWheel(Context context) {
		super(context);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
