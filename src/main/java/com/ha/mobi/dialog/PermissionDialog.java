package com.ha.mobi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.ha.mobi.R;

/**
 * Tells why the app asks for its permissions before the system asks; the splash screen asks once
 * it is dismissed.
 */
public class PermissionDialog extends Dialog implements View.OnClickListener {

    public PermissionDialog(Activity activity) {
        super(activity);
        // This has to come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        // Back and outside touches do not close it. Only the OK button does.
        setCancelable(false);
        findViewById(R.id.permissionOkButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
