/*
 * Builds a title-less progress dialog over a transparent window background and sets its caption;
 * callers show and dismiss it themselves.
 */
package com.ha.mobi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.TextView;

import com.ha.mobi.R;

public class MobiProgressDialog extends Dialog {
		
	public MobiProgressDialog(Context context, String contents) {
		super(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Dialog_MinWidth));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Color 0 is fully transparent, leaving only the layout's own drawing visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_progress);
	    TextView contentsText = (TextView)findViewById(R.id.contents);
	    contentsText.setText(contents);
    }
}
