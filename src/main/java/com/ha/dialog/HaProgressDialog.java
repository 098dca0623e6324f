/*
 * Shows a progress dialog with a message and a wheel that is tinted with the theme color when one
 * is set.
 */
package com.ha.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ha.HungryAppSdk;
import com.ha.R;
import com.ha.template.BaseDialog;
import com.ha.view.ProgressWheel;

public class HaProgressDialog extends BaseDialog {

    public HaProgressDialog(Activity activity, String message) {
        super(activity);
        setContentView(R.layout.ha_sdk_dialog_progress);
        ((TextView) findViewById(R.id.contents)).setText(message);

        if(HungryAppSdk.sThemeColor != 0) {
            ((ProgressWheel) findViewById(R.id.progress)).setBarColor(HungryAppSdk.sThemeColor);
        }
    }

    @Override
    protected View getOkButton() {
        return null;
    }
}
