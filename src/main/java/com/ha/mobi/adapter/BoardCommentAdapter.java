/*
 * Binds board comment rows into the item_reply layout through the BaseCustomAdapter template:
 * getItemLayout picks the layout, initHolder looks up the row's views, and initView fills them
 * from one CommentData. initView decides which reply, edit, delete, approve and chat controls are
 * visible. It bases this on the comment's flags, the approvable flag given to the constructor, the
 * isEnableChatting field, and the static MobiApplication.ADMIN and USER_ID values. showOneComment
 * and showAllReply switch the list between one comment and the full set. tempDataList holds the
 * full set in between and also marks single-comment mode.
 */
package com.ha.mobi.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.activity.ChattingActivity;
import com.ha.mobi.data.CommentData;
import com.ha.template.BaseCustomAdapter;
import com.ha.util.ViewUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BoardCommentAdapter extends BaseCustomAdapter<CommentData, BoardCommentAdapter.ViewHolder> {
	private static final String TAG = BoardCommentAdapter.class.getSimpleName();

	public BoardCommentAdapter(Activity activity, boolean approvable) {
		super(activity);
		// Combined with each comment's shownApprove flag in initView; the approve button can
		// appear only when both are true.
		this.approvable = approvable;
	}

	static class ViewHolder {
		public ImageView authIcon;
		public ImageView replyOfReplyIcon;
		public Button replyOfReplyButton;
		public TextView regDate;
		public Button modifyButton;
		public Button deleteButton;
		public ImageButton approveButton;
		public ImageView approveIcon;
		public TextView contents;
		public View chattingButton;
		public TextView nickname;
		public ImageView lockState;
	}

	/**
	 * Non-null only between showOneComment and showAllReply. It holds the list that was replaced,
	 * and while it is set initView hides every reply-of-reply button.
	 */
	private ArrayList<CommentData> tempDataList = null;
	private boolean approvable = false;
	/**
	 * Public switch read by initView; when false the chat button is hidden on every row, whoever
	 * wrote the comment.
	 */
	public boolean isEnableChatting = true;

	@Override
	protected int getItemLayout(int position) {
		return R.layout.item_reply;
	}

	@Override
	protected ViewHolder initHolder(View v, int position) {
		ViewHolder holder = new ViewHolder();

		holder.authIcon = (ImageView) v.findViewById(R.id.authIcon);
		holder.replyOfReplyIcon = (ImageView) v.findViewById(R.id.replyOfReplyIcon);
		holder.replyOfReplyButton = (Button) v.findViewById(R.id.replyOfReplyButton);
		holder.chattingButton = (ImageView) v.findViewById(R.id.chattingButton);
		holder.regDate = (TextView) v.findViewById(R.id.regDate);
		holder.modifyButton = (Button) v.findViewById(R.id.replyModifyButton);
		holder.deleteButton = (Button) v.findViewById(R.id.replyDeleteButton);
		holder.approveButton = (ImageButton) v.findViewById(R.id.replyApproveButton);
		holder.approveIcon = (ImageView) v.findViewById(R.id.approveIcon);
		holder.contents = (TextView) v.findViewById(R.id.contents);
		holder.chattingButton = v.findViewById(R.id.chattingButton);
		holder.nickname = (TextView) v.findViewById(R.id.nickname);
		holder.lockState = (ImageView) v.findViewById(R.id.lockState);

		return holder;
	}

	@Override
	protected void initView(ViewHolder holder, final CommentData data, int position, ViewGroup parent) {
		// Replies to another comment (non-zero parentIdx) show the nested-reply icon and get no
		// reply button; top-level comments get the button. Later steps in this method can still
		// hide it.
		if (data.parentIdx != 0) {
			holder.replyOfReplyIcon.setVisibility(View.VISIBLE);
			holder.replyOfReplyButton.setVisibility(View.GONE);
		} else {
			holder.replyOfReplyIcon.setVisibility(View.GONE);
			holder.replyOfReplyButton.setVisibility(View.VISIBLE);
		}

		if (data.isApprove) {
			holder.approveIcon.setVisibility(View.VISIBLE);
		} else {
			holder.approveIcon.setVisibility(View.GONE);
		}

		if (data.auth) {
			holder.authIcon.setVisibility(View.VISIBLE);
		} else {
			holder.authIcon.setVisibility(View.GONE);
		}
		
		// This check runs after the one above, so it decides the final icon state: admin authors
		// get the operator icon even when auth is false, and auth-only authors get the auth icon.
		if ( data.admin ) {
			holder.authIcon.setImageResource(R.drawable.sysop_icon01);
			holder.authIcon.setVisibility(View.VISIBLE);
		} else if ( data.auth ) {
			holder.authIcon.setImageResource(R.drawable.auth_icon);
			holder.authIcon.setVisibility(View.VISIBLE);	
		} else {
			holder.authIcon.setVisibility(View.GONE);
		}

		// Writes into the shared CommentData, so for an app administrator every comment is marked
		// as their own and gets modify and delete buttons further down.
		if (MobiApplication.ADMIN) {
			data.isMyReply = true;
		}

		String userName = data.nickname;
		String userComment = data.contents;
		String createDate = data.regDate;
		SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date cDate = new Date();
		// If regDate does not match yyyy-MM-dd HH:mm:ss, the exception is only printed and cDate
		// keeps the current time, so the row is shown as posted today.
		try {
			cDate = fmt2.parse(createDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int lockState = data.lockState;
		boolean showLock = data.isNoSecret;
		
		// An admin author's icon takes precedence over the secret/normal icon chosen by lockState.
		if (data.admin) {
			holder.lockState.setImageResource(R.drawable.ic_launcher);
		} else if (lockState == 1) {
			holder.lockState.setImageResource(R.drawable.board_comment_secret);
		} else {
			holder.lockState.setImageResource(R.drawable.board_comment_icon);
		}
		holder.nickname.setText(userName);
		holder.replyOfReplyButton.setTag(Integer.valueOf(position));

		// A secret comment (lockState 1) is masked with gray placeholder text unless isNoSecret
		// allows it or the app user is an administrator; its reply button is hidden as well.
		if (lockState == 1 && !showLock && !MobiApplication.ADMIN) {
			holder.contents.setText(ViewUtil.fromHtml("<font color='#AAAAAA'>" + "비밀 댓글입니다." + "</font>"));
			holder.replyOfReplyButton.setVisibility(View.GONE);
		} else {
			if (data.admin) {
				// Admin comments are rendered as HTML with inline images loaded into the TextView;
				// other comments are set as plain text.
				holder.contents.setText(ViewUtil.fromHtmlWithImage(getActivity(), userComment, holder.contents));
			} else {
				holder.contents.setText(userComment);
			}
			
			if (data.parentIdx == 0) {
				holder.replyOfReplyButton.setVisibility(View.VISIBLE);
			}
		}

		// setTextIsSelectable exists only from API level 11, so older devices skip it.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			holder.contents.setTextIsSelectable(true);
		}

		if (tempDataList != null) {
			// In single-comment mode no reply-of-reply button is shown, whatever was decided
			// above.
			holder.replyOfReplyButton.setVisibility(View.GONE);
		}

		/* time */
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

		// The deprecated constructor keeps today's year, month and day with time fields at zero,
		// giving local midnight. A comment posted today at 14:05 shows "14:05"; one from before
		// today shows year.month.day.
		Date now = new Date();
		@SuppressWarnings("deprecation")
		Date midnight = new Date(now.getYear(), now.getMonth(), now.getDate());

		if (cDate.after(midnight)) {
			holder.regDate.setText(timeFormat.format(cDate));
		} else {
			String dateString = dateFormat.format(cDate);
			holder.regDate.setText(dateString);
		}

		// Tags carry the row position so click handlers attached outside this class can find the
		// item.
		holder.modifyButton.setTag(Integer.valueOf(position));
		holder.deleteButton.setTag(Integer.valueOf(position));
		holder.approveButton.setTag(Integer.valueOf(position));

		if (data.isMyReply) {
			setEnableEdit(holder, true);
		} else {
			setEnableEdit(holder, false);
		}

		if (data.shownApprove && approvable) {
			setEnableApprove(holder, true);
		} else {
			setEnableApprove(holder, false);
		}

		// delete setting
		if (data.del) {
			// Deleted comments override all earlier choices. This block must stay after the edit
			// and approve settings so it can hide them, and it replaces the text with gray
			// placeholder text.
			holder.contents.setText(ViewUtil.fromHtml("<font color='#AAAAAA'>" + "삭제된 댓글입니다." + "</font>"));
			setEnableApprove(holder, false);
			setEnableEdit(holder, false);
			holder.replyOfReplyButton.setVisibility(View.GONE);
		}
		
		// 채팅하기
		if (!data.userid.equals(MobiApplication.USER_ID) && !data.admin && isEnableChatting && data.auth) {
			// Chat is offered only for another user's comment whose author is authenticated and
			// not an admin, and only while isEnableChatting is true. The click passes the author,
			// the board code and the comment index as text to the chat screen.
			holder.chattingButton.setVisibility(View.VISIBLE);
			holder.chattingButton.setOnClickListener(v -> {
				ChattingActivity.openChattingInComment(getActivity(), data.userid, data.nickname, data.bcode, data.idx + "");
			});
		} else {
			holder.chattingButton.setVisibility(View.GONE);
		}
		
		// 이벤트 피드백을 줌
		ViewUtil.setClickEffect(holder.chattingButton);
		ViewUtil.setClickEffect(holder.approveButton);
	}

	private void setEnableEdit(ViewHolder holder, boolean b) {
		if (b) {
			holder.modifyButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);

		} else {
			holder.modifyButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		}
	}

	private void setEnableApprove(ViewHolder holder, boolean b) {
		if (b) {
			holder.approveButton.setVisibility(View.VISIBLE);
		} else {
			holder.approveButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies every current item into tempDataList, then replaces the list with only the item at
	 * position. showAllReply restores the copy.
	 */
	public void showOneComment(int position) {
		CommentData data = getItem(position);
		tempDataList = new ArrayList<>();
		for (int i = 0; i < getCount(); i++) {
			tempDataList.add(getItem(i));
		}

		clear();
		add(data);
	}

	public void showAllReply() {
		// Does nothing unless a non-empty copy exists. Setting tempDataList back to null ends
		// single-comment mode, so initView shows reply buttons again.
		if (tempDataList != null && tempDataList.size() > 0) {
			clear();
			add(tempDataList);
			tempDataList = null;
		}
	}
}
