/*
 * Sends a chat invitation in the background and then opens the chat screen. It first looks up this
 * user's last chat partner and, if that is someone other than the new target, pushes them a leave
 * notice. It then pushes the invite to the target, using the server text when one is given. On the
 * main thread it closes the progress dialog, seeds the local chat with the invite message and
 * starts ChattingActivity for the target.
 */
package com.ha.mobi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.mobi.db.ChattingDB;
import com.ha.mobi.db.PushDB;
import com.ha.mobi.util.MobiUtil;

class ChattingInviteTask extends AsyncTask<Void, Void, Void> {
	final ChattingInviteConfirmListener outerListener;
	private final Activity context;
	private final String targetUserid;
	private final Bundle resultData;
	private final Dialog dialog;
	private final String usernick;

	ChattingInviteTask(final ChattingInviteConfirmListener outerListener,
			final Activity context, final String targetUserid,
			final Bundle resultData, final Dialog dialog, final String usernick) {
		this.outerListener = outerListener;
		this.context = context;
		this.targetUserid = targetUserid;
		this.resultData = resultData;
		this.dialog = dialog;
		this.usernick = usernick;
	}

	@Override
	protected Void doInBackground(final Void... params) {
		MobiUtil.getUserId(context);
		final ChattingDB db2 = new ChattingDB(context);
		final String lastTargetUserid = db2
				.getLastChattingTargerUserid(MobiApplication.USER_ID);
		// leaving the previous chatting partner is announced to them
		if (!TextUtils.isEmpty(lastTargetUserid)
				&& !lastTargetUserid.equals(targetUserid)) {
			final PushDB db = new PushDB(context);
			db.sendPush(lastTargetUserid, "MOBI", "["
					+ MobiApplication.USER_NICK + "]님이 나가셨습니다.", "mobi://?chatting="
					+ MobiApplication.USER_ID, "chatting", "4");
		}
		String invitePushMsg = resultData.getString("chatting_invite_push_msg");
		if (TextUtils.isEmpty(invitePushMsg)) {
			invitePushMsg = String.format(
					"[%s]님이 1:1 채팅을 초대하셨습니다.", MobiApplication.USER_NICK);
		}
		final PushDB db = new PushDB(context);
		db.sendPush(targetUserid, "MOBI", invitePushMsg,
				"mobi://?my_chatting=invite", "chatting",
				"0");
		return null;
	}

	@Override
	protected void onPostExecute(final Void result) {
		// dismiss throws IllegalArgumentException if the dialog's window is no longer attached,
		// such as after its activity has gone; that case is ignored.
		try {
			dialog.dismiss();
		} catch (final IllegalArgumentException no) {
			// do nothing
		}
		String inviteMsg = resultData.getString("chatting_invite_msg");
		if (TextUtils.isEmpty(inviteMsg)) {
			inviteMsg = "[" + usernick + "]님을 초대했습니다.";
		}
		ChattingActivity.createChatting(context, inviteMsg);
		final Intent chattingIntent = new Intent(context, ChattingActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running ChattingActivity, which then rereads the
		// target in onNewIntent; no solo extra is set, so it opens as a normal chat.
		chattingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		chattingIntent.putExtra("userid", targetUserid);
		context.startActivity(chattingIntent);
		// Lets the confirm listener start another invite.
		outerListener.confirmTask = null;
	}
}
