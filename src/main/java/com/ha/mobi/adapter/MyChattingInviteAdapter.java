/*
 * Shows one row per chat invitation, with its message and registration date plus accept, decline
 * and block buttons. The holder caches these five views, and initView fills the texts and gives
 * each button the shared click effect on every bind.
 */
package com.ha.mobi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.data.ChattingData;
import com.ha.template.BaseCustomAdapter;
import com.ha.util.ViewUtil;

public class MyChattingInviteAdapter extends BaseCustomAdapter<ChattingData, MyChattingInviteAdapter.ChattingViewHolder> {
	public MyChattingInviteAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected ChattingViewHolder initHolder(View view, int position) {
		ChattingViewHolder holder = new ChattingViewHolder();
		holder.inviteText = (TextView)view.findViewById(R.id.inviteText);
		holder.date = (TextView)view.findViewById(R.id.date);
		holder.okButton = view.findViewById(R.id.okButton);
		holder.noButton = view.findViewById(R.id.noButton);
		holder.blockButton = view.findViewById(R.id.blockButton);
		return holder;
	}

	@Override
	protected void initView(ChattingViewHolder holder, ChattingData item, int position, ViewGroup parent) {
		// Both texts are reassigned on each bind, so a recycled row never shows the previous
		// invitation's message or date.
		holder.inviteText.setText(item.msg);
		holder.date.setText(item.regdate);
		
		ViewUtil.setClickEffect(holder.okButton);
		ViewUtil.setClickEffect(holder.noButton);
		ViewUtil.setClickEffect(holder.blockButton);
		
	}

	@Override
	protected int getItemLayout(int position) {
		return R.layout.item_my_chatting_invite;
	}

	static class ChattingViewHolder {
		TextView inviteText;
		TextView date;
		View okButton;
		View noButton;
		View blockButton;
	}
}
