/*
 * Checks with the server whether a chat with the target can be opened and acts on the answer.
 * doInBackground returns the server bundle. onPostExecute frees ChattingActivity.task, closes the
 * progress dialog and branches on the result code. An empty code means no usable reply; 0 shows a
 * message and then opens its link; 2 opens the chat, after a message if one is given; 1 asks
 * whether to invite the target.
 */
package com.ha.mobi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ha.mobi.db.ChattingDB;
import com.ha.mobi.util.MobiUtil;

class ChattingOpenTask extends AsyncTask<Void, Void, Bundle> {
	private final String targetUserid;
	private final Activity context;
	private final String usernick;
	private final String bcode;
	private final String bbsIdx;
	private final String commentIdx;
	private final Dialog progressDialog;

	ChattingOpenTask(Activity context, String targetUserid, String usernick,
			String bcode, String bbsIdx, String commentIdx, Dialog progressDialog) {
		super();
		this.context = context;
		this.targetUserid = targetUserid;
		this.usernick = usernick;
		this.bcode = bcode;
		this.bbsIdx = bbsIdx;
		this.commentIdx = commentIdx;
		this.progressDialog = progressDialog;
	}

	@Override
	protected Bundle doInBackground(Void... params) {
		final ChattingDB db = new ChattingDB(context);
		return db.checkChatting(targetUserid, usernick, bcode, bbsIdx,
				commentIdx);
	}

	@Override
	protected void onPostExecute(Bundle resultData) {
		super.onPostExecute(resultData);
		// Cleared first so that a new open can start even while the branches below show dialogs.
		ChattingActivity.task = null;
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
		String result = resultData.getString("result");
		if (TextUtils.isEmpty(result)) {
			Toast.makeText(context,
					"서버와의 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT)
					.show();
		} else {
			String msg = resultData.getString("msg");
			String link = resultData.getString("link");
			// Result 0 with no message does nothing, so its link is not opened either.
			if (result.equals("0")) {
				if (!TextUtils.isEmpty(msg)) {
					MobiUtil.showDialog(context, msg).setOnDismissListener(
							new ChattingOpenUrlListener(this, link, context));
				}
			} else if (result.equals("2")) {
				if (!TextUtils.isEmpty(msg)) {
					MobiUtil.showDialog(context, msg).setOnDismissListener(
							new ChattingStartListener(this, context,
									targetUserid));
				} else {
					Intent chattingIntent = new Intent(context,
							ChattingActivity.class);
					chattingIntent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
					chattingIntent.putExtra("userid", targetUserid);
					context.startActivity(chattingIntent);
				}
			} else if (result.equals("1")) {
				String startMsg = resultData.getString("chatting_start_msg");
				if (TextUtils.isEmpty(startMsg)) {
					startMsg = "[%s]님을 1:1채팅방에 초대하시겠습니까?\n(기존에 존재하는 채팅방에서 나가게 됩니다.)";
				}
				// The template, from the server or the default, takes the nickname through its %s
				// placeholder.
				startMsg = String.format(startMsg, usernick);
				MobiUtil.showConfirm(
						context,
						startMsg,
						new ChattingInviteConfirmListener(this, context, resultData, targetUserid, usernick),
						0);
			}
		}
	}
}
