/*
 * Shows one row per blocked chat user, with the nickname and an unblock button that is given the
 * shared click effect when bound.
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

public class MyChattingBlockAdapter extends BaseCustomAdapter<ChattingData, MyChattingBlockAdapter.ChattingViewHolder> {
	public MyChattingBlockAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected ChattingViewHolder initHolder(View view, int position) {
		ChattingViewHolder holder = new ChattingViewHolder();
		holder.usernickText = (TextView)view.findViewById(R.id.usernickText);
		holder.unblockButton = view.findViewById(R.id.unblockButton);
		return holder;
	}

	@Override
	protected void initView(ChattingViewHolder holder, ChattingData item, int position, ViewGroup parent) {
		// Rows are recycled, so the nickname is set again on each bind.
		holder.usernickText.setText(item.usernick);
		
		ViewUtil.setClickEffect(holder.unblockButton);
		
	}

	@Override
	protected int getItemLayout(int position) {
		return R.layout.item_my_chatting_block;
	}
	
	static class ChattingViewHolder {
		TextView usernickText;
		View unblockButton;
	}
}
