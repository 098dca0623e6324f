/*
 * Opens ChattingActivity for the target once the server's message dialog is closed. It uses the
 * same flags ChattingOpenTask uses when no message is given, so a running chat screen is reused
 * and rereads the target.
 */
package com.ha.mobi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class ChattingStartListener implements DialogInterface.OnDismissListener {
	final ChattingOpenTask outerTask;
	private final Activity context;
	private final String targetUserid;
	
	ChattingStartListener(ChattingOpenTask outerTask, Activity context, String targetUserid) {
		this.outerTask = outerTask;
		this.context = context;
		this.targetUserid = targetUserid;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Intent chattingIntent = new Intent(context,
				ChattingActivity.class);
		chattingIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
		chattingIntent.putExtra("userid", targetUserid);
		context.startActivity(chattingIntent);
	}
}
