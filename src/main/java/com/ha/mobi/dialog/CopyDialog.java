/*
 * Shows a piece of text in a title-less dialog and copies that same text with HaUtil.copy as soon
 * as the dialog is constructed. Non-empty content is first turned from HTML into plain text, so
 * what is shown and what is copied carry no markup. A tap on the exit button or anywhere on the
 * root view closes the dialog.
 */
package com.ha.mobi.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.HaUtil;
import com.ha.util.ViewUtil;

public class CopyDialog extends Dialog implements View.OnClickListener {

	@SuppressLint("NewApi")
	public CopyDialog(Context context, String theContent) {
		super(context);

		// Null or empty content skips the HTML step and goes to both display and copy unchanged.
		if (!TextUtils.isEmpty(theContent)) {
			theContent = Html.fromHtml(theContent).toString();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.activity_copy_popup);
		Button exitBtn = (Button) findViewById(R.id.exitButton);
		exitBtn.setOnClickListener(this);

		TextView couponText = (TextView) findViewById(R.id.pop_coupon_text);
		couponText.setText(ViewUtil.fromHtmlWithImage(context, theContent, couponText));
		// The copy happens in the constructor, so building the dialog copies the text even if show
		// is never called.
		HaUtil.copy(context, theContent);
		View rootView = findViewById(R.id.rootView);
		rootView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exitButton:
		case R.id.rootView:
			MobiUtil.dismiss(this);
			break;
		}
	}

}
