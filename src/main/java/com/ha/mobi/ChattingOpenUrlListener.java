/*
 * Opens the server-given link, if there is one, once the message dialog closes; ChattingOpenTask
 * uses it for result 0.
 */
package com.ha.mobi;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ha.mobi.util.MobiUtil;

class ChattingOpenUrlListener implements DialogInterface.OnDismissListener {
	
	final ChattingOpenTask outerTask;
	private final String link;
	private final Activity context;
	
	ChattingOpenUrlListener(ChattingOpenTask outerTask, String link, Activity context) {
		this.outerTask = outerTask;
		this.link = link;
		this.context = context;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!TextUtils.isEmpty(link)) {
			MobiUtil.openUrl(context, link);
		}
	}
}
