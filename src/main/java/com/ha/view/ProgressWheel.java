package com.ha.view;

import android.content.Context;
import android.util.AttributeSet;

/** The SDK's loading wheel: the materialish-progress ProgressWheel under the SDK's name, spinning from the start. */
public class ProgressWheel extends com.pnikosis.materialishprogress.ProgressWheel {
	public ProgressWheel(Context context) {
		super(context);
		// Started here, so the wheel spins without the caller calling spin().
		spin();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		spin();
	}
}
