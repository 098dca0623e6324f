/*
 * Binds each BoardData entry to a row of a board post list, reusing inflated rows through a
 * ViewHolder kept in the row's tag. For each row, getView shows the author badge, a category badge
 * and an alternating background. It also sets the subject, nickname and reply count. The
 * registration date is shown as a time of day if it falls on or after today's midnight, otherwise
 * as month.day.
 */
package com.ha.mobi.board.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.data.BoardData;
import com.ha.mobi.util.MobiUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Reads the list passed to the constructor directly, so changes the caller makes to that list show
 * on the next redraw.
 */
public class ListAdapterBoard extends BaseAdapter {
	private Context 	context;
	private LayoutInflater inflacter;
	private ArrayList<BoardData> dataList;
	private int layout;

	public ListAdapterBoard(Context context, int layout, ArrayList<BoardData> dataList) {
		this.context = context;
		this.inflacter = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.dataList = dataList;
		this.layout = layout;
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
	
	@Override
	public View getView(int position,  View convertView,  ViewGroup parent) {
		final BoardData data = dataList.get(position);
		ViewHolder holder;
		// Only a fresh row pays for inflation and findViewById; a recycled row gets its cached
		// views back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			convertView = inflater.inflate(layout, null); 
			
			holder.authIcon = (ImageView) convertView.findViewById(R.id.authIcon);
			holder.typeImage = (ImageView) convertView.findViewById(R.id.typeImage);
			holder.subject = (TextView) convertView.findViewById(R.id.subject);
			holder.regDate = (TextView) convertView.findViewById(R.id.regDate);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.replyCount = (TextView) convertView.findViewById(R.id.replyCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An admin post always shows the sysop badge. For anyone else the badge image is changed
		// only when auth is set, and the badge is hidden otherwise, so a stale image left in a
		// recycled row is never seen.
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

		String[] types = context.getResources().getStringArray(R.array.type);
		String type = "";
		// A type of -1 marks a post with no category; the switch below hides the badge for it.
		int typeValue = dataList.get(position).type;
		if(typeValue > -1) {
			type = types[typeValue];
		}
		
		String subjectStr = dataList.get(position).subject;
		String nicknameStr = dataList.get(position).nickname;
		String replyCountStr = dataList.get(position).replyCount+"";
		String regDateStr = dataList.get(position).regDate;
		
		SimpleDateFormat dateStringFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Starts as the current time so a missing or unparseable regDate still leaves a usable
		// date; such a row then counts as today and shows a time.
		Date dateFromString = new Date();
		try {
			dateFromString = dateStringFormat.parse(regDateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		Date todayDate = new Date();
		// midnight of the current day
		Date today = new Date(todayDate.getYear(), todayDate.getMonth(), todayDate.getDate());
		
		// Alternates row backgrounds by position: position 0 gets list_item_odd, position 1 gets
		// list_item_even, and so on.
		if (position % 2 == 1) {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_even));
		} else {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_odd));
		}
		
		if (data.admin) {
			holder.typeImage.setVisibility(View.VISIBLE);
			holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));
		} else {
			// Values outside -1 to 2 fall to default and leave the badge exactly as the recycled
			// row had it.
			switch (typeValue) {
			case -1:
				holder.typeImage.setVisibility(View.GONE);
				break;
			case 0: // finished
				holder.typeImage.setVisibility(View.VISIBLE);
				holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.board_bt_finish_n));
				break;
				
			case 1: // seek
				holder.typeImage.setVisibility(View.VISIBLE);
				holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.board_bt_seek_n));
				break;
				
			case 2: // give
				holder.typeImage.setVisibility(View.VISIBLE);
				holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.board_bt_give_n));
				break;
			default:
				break;
			}
		}		
		
		if (data.admin) {
			// Only admin subjects are rendered as HTML; other subjects are shown as plain text.
			holder.subject.setText(MobiUtil.fromHtml(subjectStr));
		} else {
			holder.subject.setText(subjectStr);
		}
		holder.nickname.setText(nicknameStr);
		
		SimpleDateFormat mdFormat = new SimpleDateFormat("MM.dd");
		SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm");
		
		// Compares against local midnight. A post from 09:30 today prints "09:30" in the highlight
		// color, while one from yesterday prints its "MM.dd" date in the muted color.
		if (dateFromString.after(today)) {
			holder.regDate.setText(hmFormat.format(dateFromString));
			holder.regDate.setTextColor(0xFFEA9F66);
		} else {
			holder.regDate.setText(mdFormat.format(dateFromString));
			holder.regDate.setTextColor(0xFF767676);
		}
		
		holder.replyCount.setText(replyCountStr);
		return convertView;
	}

	/**
	 * Holds the row's child views so getView can rebind them without repeated lookups.
	 */
	private class ViewHolder {
		public ImageView 	authIcon;
		public ImageView 	typeImage;
		public TextView 	subject;
		public TextView 	regDate;
		public TextView 	nickname;
		public TextView 	replyCount;
	}
}
