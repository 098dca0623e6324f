package com.ha.adbox.sdk.view;

import android.content.Context;

import com.ha.view.ProgressWheel;

/**
 * The ADBox SDK's progress wheel: com.ha.view.ProgressWheel under the SDK's name.
 */
public class HaProgressWheel extends ProgressWheel {

    /**
     * Only the Context constructor exists, so the wheel is built in code rather than inflated from
     * XML.
     */
    public HaProgressWheel(Context context) {
        super(context);
    }
}
