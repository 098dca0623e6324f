/*
 * Handles the confirm dialog that ChattingOpenTask shows when a chat needs an invitation. OK shows
 * a progress dialog, using the server's invite_loading_msg when present, and starts
 * ChattingInviteTask. confirmTask stays set until that task finishes, so further taps only show a
 * wait notice. Cancel does nothing.
 */
package com.ha.mobi;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ha.mobi.dialog.ConfirmListener;
import com.ha.mobi.util.MobiUtil;

class ChattingInviteConfirmListener implements ConfirmListener {
	final ChattingOpenTask outerTask;
	private final Activity context;
	private final Bundle resultData;
	private final String targetUserid;
	/**
	 * Package-visible so that ChattingInviteTask can reset it to null when it finishes.
	 */
	AsyncTask confirmTask;
	private final String usernick;

	ChattingInviteConfirmListener(ChattingOpenTask outerTask, Activity context, Bundle resultData, String targetUserid, String usernick) {
		this.outerTask = outerTask;
		this.context = context;
		this.resultData = resultData;
		this.targetUserid = targetUserid;
		this.usernick = usernick;
	}
	
	@Override
	public void onOk(int requestCode, Object returnData) {
		if (confirmTask != null) {
			Toast.makeText(context,
					"잠시만 기다려주세요...", Toast.LENGTH_SHORT).show();
			return;
		}
		String loadingMsg = resultData
				.getString("invite_loading_msg");
		if (TextUtils.isEmpty(loadingMsg)) {
			loadingMsg = "초대 중입니다...";
		}
		final Dialog dialog = MobiUtil
				.showProgressDialog(context, loadingMsg, false);
		confirmTask = new ChattingInviteTask(this, context, targetUserid, resultData, dialog,
				usernick);
		MobiUtil.parallelExecuteAsyncTask(confirmTask);
	}

	@Override
	public void onCancel(int requestCode, Object returnData) {

	}
}
