/*
 * Binds CommentData entries to rows of a comment list, reusing rows through a ViewHolder stored in
 * each row's tag. Reply, modify, delete and approve buttons all share one click listener, and each
 * button's tag holds the row position. The holder field points at the row currently being bound,
 * and setEnableEdit and setEnableApprove act on it, so they only make sense inside getView after
 * the holder is set. showJustOneReply narrows the shared list in place to one comment and keeps a
 * copy in tempDataList; showAllReply puts the copy back.
 */
package com.ha.mobi.board.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ha.mobi.ChattingActivity;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.data.CommentData;
import com.ha.mobi.util.MobiUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListAdapterReply extends BaseAdapter {
	private static final String TAG = "ListAdapterReply";
	private Activity 	context;
	private LayoutInflater inflacter;
	private ArrayList<CommentData> dataList;
	/**
	 * Non-null only while a single reply is shown; getView hides every reply-of-reply button while
	 * it is set.
	 */
	private ArrayList<CommentData> tempDataList = null;
	private int layout;
	private View.OnClickListener listener;
	private boolean approvable = false;
	/**
	 * Reassigned on every getView call; the two setEnable helpers read it rather than taking the
	 * holder as an argument.
	 */
	ViewHolder holder;

	/**
	 * Public switch that turns off the chat button on all rows while it is false.
	 */
	public boolean isEnableChatting = true;
	
	public ListAdapterReply(Activity context, int layout, ArrayList<CommentData> dataList, View.OnClickListener listener, boolean approvable) {
		this.context = context;
		this.inflacter = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.dataList = dataList;
		this.layout = layout;
		this.listener = listener;
		this.approvable = approvable;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {		
		return arg0;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position,  View convertView,  ViewGroup parent) {
		final CommentData data = dataList.get(position);
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflacter.inflate(layout, parent, false);

			holder.authIcon = (ImageView) convertView.findViewById(R.id.authIcon);
			holder.replyOfReplyIcon = (ImageView) convertView.findViewById(R.id.replyOfReplyIcon);
			holder.replyOfReplyButton = (Button) convertView.findViewById(R.id.replyOfReplyButton);
			holder.chattingButton = (ImageView) convertView.findViewById(R.id.chattingButton);
			holder.regDate = (TextView) convertView.findViewById(R.id.regDate);
			holder.modifyButton = (Button) convertView.findViewById(R.id.replyModifyButton);
			holder.deleteButton = (Button) convertView.findViewById(R.id.replyDeleteButton);
			holder.approveButton = (ImageButton) convertView.findViewById(R.id.replyApproveButton);
			holder.approveIcon = (ImageView) convertView.findViewById(R.id.approveIcon);
			holder.contents = (TextView) convertView.findViewById(R.id.contents);
			holder.chattingButton = convertView.findViewById(R.id.chattingButton);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.lockState = (ImageView) convertView.findViewById(R.id.lockState);
			convertView.setTag(holder);
						
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A parentIdx of 0 marks a top-level comment, which offers a reply button; a nested reply
		// shows an indent icon instead.
		if (dataList.get(position).parentIdx != 0) {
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
		
		// Decides the final state of authIcon; an admin comment always shows the sysop badge,
		// whatever auth says.
		if (data.admin) {
			holder.authIcon.setImageResource(R.drawable.sysop_icon01);
			holder.authIcon.setVisibility(View.VISIBLE);
		} else {
			if (data.auth) holder.authIcon.setImageResource(R.drawable.auth_icon);
			
			if (data.auth) {
				holder.authIcon.setVisibility(View.VISIBLE);
			} else {
				holder.authIcon.setVisibility(View.GONE);
			}
		}
		
		// When the app runs as admin, every bound comment is marked as the user's own, which makes
		// the edit and delete buttons appear below; this changes the CommentData object itself,
		// not just the row.
		if(MobiApplication.ADMIN) {
			data.isMyReply = true;
		}
		
		String nicknameStr = data.nickname;
		String contentsStr = data.contents;
		String regDateStr = data.regDate;
		
		SimpleDateFormat dateStringFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stays at the current time if regDate cannot be parsed, so the row then shows a time of
		// day.
		Date dateFromString = new Date();
		try {
			dateFromString = dateStringFormat.parse(regDateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		int lock = data.lockState;
		boolean isNoSecret = data.isNoSecret;
		
		if (data.admin) {
			holder.lockState.setImageResource(R.drawable.ic_launcher);
		} else {
			// A lockState of 1 marks a secret comment.
			if (lock == 1)
				holder.lockState.setImageResource(R.drawable.board_comment_secret);
			else
				holder.lockState.setImageResource(R.drawable.board_comment_icon);
		}
		
		holder.nickname.setText(nicknameStr);
		holder.replyOfReplyButton.setTag(position);
		holder.replyOfReplyButton.setOnClickListener(listener);
		
		// A secret comment's text is replaced by a placeholder and its reply button is hidden,
		// unless isNoSecret is set or the app runs as admin.
		if (lock == 1 && isNoSecret == false && MobiApplication.ADMIN == false) {
			holder.contents.setText(context.getString(R.string.isLockReply));
			holder.replyOfReplyButton.setVisibility(View.GONE);
		} else {
			if(data.admin)
				holder.contents.setText(MobiUtil.fromHtmlWithImage(context, contentsStr, holder.contents));
			else
				holder.contents.setText(contentsStr);
			
			// Restores the reply button for top-level comments, since the secret branch of a
			// recycled row may have hidden it.
			if(dataList.get(position).parentIdx == 0) {
				holder.replyOfReplyButton.setVisibility(View.VISIBLE);
			}	
		}
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			holder.contents.setTextIsSelectable(true);
		}
		
		if(tempDataList != null) {
			holder.replyOfReplyButton.setVisibility(View.GONE);
		}
		
		SimpleDateFormat mdFormat = new SimpleDateFormat("yyyy.MM.dd");
		SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm");
		
		Date todayDate = new Date();
		// midnight of the current day
		Date today = new Date(todayDate.getYear(), todayDate.getMonth(), todayDate.getDate());
		
		// Comments from today show "HH:mm"; older ones show the full "yyyy.MM.dd" date.
		if (dateFromString.after(today)) {
			holder.regDate.setText(hmFormat.format(dateFromString));
		} else {
			holder.regDate.setText(mdFormat.format(dateFromString));
		}
		
		// The tag carries the row position so the shared listener can tell which comment was
		// clicked.
		holder.modifyButton.setTag(position);
		holder.modifyButton.setOnClickListener(listener);
		holder.deleteButton.setTag(position);
		holder.deleteButton.setOnClickListener(listener);
		holder.approveButton.setTag(position);
		holder.approveButton.setOnClickListener(listener);
		
		if (data.isMyReply)
			setEnableEdit(true);
		else
			setEnableEdit(false);
		
		if (data.shownApprove && approvable) {
			setEnableApprove(true);
		} else {
			setEnableApprove(false);
		}
		
		// Comes after the edit and approve decisions so a deleted comment overrides them and keeps
		// no buttons.
		if(data.del) {
			holder.contents.setText(context.getString(R.string.deleted_reply));
			setEnableApprove(false);
			setEnableEdit(false);
			holder.replyOfReplyButton.setVisibility(View.GONE);
		}
		
		// Chat is offered only on other users' comments whose author is authenticated, not an
		// admin, and only while isEnableChatting is true; the click handler captures this row's
		// data.
		if (!data.userid.equals(MobiApplication.USER_ID)) {
			
			if (!data.admin && isEnableChatting && data.auth) {
				holder.chattingButton.setVisibility(View.VISIBLE);
				holder.chattingButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ChattingActivity.openChattingInComment(context, data.userid, data.nickname, data.bcode,data.idx+"");
					}
				});
			} else {
				holder.chattingButton.setVisibility(View.GONE);
			}
			
		} else {
			holder.chattingButton.setVisibility(View.GONE);
		}
		
		MobiUtil.setTouchEffect(holder.chattingButton);
		MobiUtil.setTouchEffect(holder.approveButton);
			
		return convertView;
	}
	
	class ViewHolder {
		public ImageView authIcon;
		public ImageView replyOfReplyIcon;
		public Button replyOfReplyButton;
		public View chattingButton;
		public TextView regDate;
		public Button modifyButton;
		public Button deleteButton;
		public ImageButton approveButton;
		public ImageView approveIcon;
		public ImageView lockState;
		public TextView contents;
		public TextView nickname;
	}
	/**
	 * Shows or hides modify and delete together on the row held in holder.
	 */
	private void setEnableEdit(boolean flag) {
		if(flag) {
			holder.modifyButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.modifyButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows or hides the approve button on the row held in holder.
	 */
	private void setEnableApprove(boolean flag) {
		if(flag) {
			holder.approveButton.setVisibility(View.VISIBLE);
		} else {
			holder.approveButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Saves a clone of the full list, then removes every other index, walking from the end. For
	 * example, with 5 items and position 2 it removes 4, 3, 1 and 0, leaving one. If called again
	 * before showAllReply, the saved copy is replaced by the already narrowed list.
	 */
	public void showJustOneReply(int position) {
		tempDataList = new ArrayList<CommentData>();
		tempDataList.addAll((ArrayList<CommentData>)dataList.clone());
		// walk backwards so removals don't shift the index of the kept reply
		for (int i = dataList.size() - 1; i >= 0; i--) {
			if(i != position) {
				dataList.remove(i);
			}
		}
		
		Log.e(TAG, "showJustOneReply tempDataList.size : "+tempDataList.size());
		Log.e(TAG, "showJustOneReply dataList.size : "+dataList.size());
	}

	/**
	 * Restores only when the saved copy holds at least one item; with an empty copy, tempDataList
	 * stays set and reply buttons remain hidden.
	 */
	public void showAllReply() {
		if(tempDataList != null) {
			Log.e(TAG, "showAllReply tempDataList.size : "+tempDataList.size());
			if(tempDataList.size() > 0) {
				dataList.clear();
				dataList.addAll(tempDataList);
				tempDataList = null;
			}
		}
	}
}
