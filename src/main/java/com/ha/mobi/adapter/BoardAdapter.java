/*
 * Binds board post rows for a list. Each row gets an operator or verified badge, a type icon
 * chosen from the post type, the subject, the nickname, the reply count and the registration time.
 * The time shows as HH:mm in a highlight colour for posts made after today's midnight, and as
 * MM.dd in grey for older posts. Row backgrounds alternate by position.
 */
package com.ha.mobi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.data.BoardData;
import com.ha.template.BaseCustomAdapter;
import com.ha.util.ViewUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BoardAdapter extends BaseCustomAdapter<BoardData, BoardAdapter.ViewHolder> {

	public BoardAdapter(Activity activity) {
		super(activity);
		// Registers the row background id with the base adapter's clickable ids so clicks on it
		// are reported for the row.
		this.setClickableResIds(R.id.background);
	}

	@Override
	protected ViewHolder initHolder(View v, int type) {
		ViewHolder holder = new ViewHolder();
		holder.background = v.findViewById(R.id.background);
		holder.authIcon = (ImageView) v.findViewById(R.id.authIcon);
		holder.typeImage = (ImageView) v.findViewById(R.id.typeImage);
		holder.subject = (TextView) v.findViewById(R.id.subject);
		holder.regDate = (TextView) v.findViewById(R.id.regDate);
		holder.nickname = (TextView) v.findViewById(R.id.nickname);
		holder.replyCount = (TextView) v.findViewById(R.id.replyCount);

		return holder;
	}

	@Override
	protected void initView(ViewHolder holder, BoardData data, int position, ViewGroup parent) {
		//----- 운영자/인증여부 -----//
		if (data.admin) {
			// The operator badge takes precedence: a post that is both admin and auth shows only
			// the operator icon.
			holder.authIcon.setImageResource(R.drawable.sysop_icon01);
			holder.authIcon.setVisibility(View.VISIBLE);
		} else if (data.auth) {
			holder.authIcon.setImageResource(R.drawable.auth_icon);
			holder.authIcon.setVisibility(View.VISIBLE);
		} else {
			holder.authIcon.setVisibility(View.GONE);
		}
		
		//----- 타입/제목/글쓴이/답변/등록일 -----//
		String[] types = getActivity().getResources().getStringArray(R.array.type);
		String type = null;
		if (data.type > -1) {
			type = types[data.type];
		}
		String subject = data.subject;
		String nickname = data.nickname;
		String replyCount = "" + data.replyCount;
		String regDate = data.regDate;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// If regDate is null or not in "yyyy-MM-dd HH:mm:ss" form, parsing throws and reg stays as
		// the current time, so the row shows as posted just now.
		Date reg = new Date();
		try {
			reg = dateFormat.parse(regDate);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 오늘 등록된 글은 시간, 그 이전 글은 날짜로 보여준다
		Date now = new Date();

		// Midnight at the start of the local current day, built from year, month and day alone.
		@SuppressWarnings("deprecation")
		Date today = new Date(now.getYear(), now.getMonth(), now.getDate());

		// Positions are zero-based, so positions 1, 3, ... (the second, fourth rows) use the even
		// drawable.
		if (position % 2 == 1) {
			holder.background.setBackgroundResource(R.drawable.list_item_even);
		} else {
			holder.background.setBackgroundResource(R.drawable.list_item_odd);
		}
		
		// 타입 아이콘
		if (data.admin) {
			// Admin posts show the app icon whatever their type value.
			holder.typeImage.setVisibility(View.VISIBLE);
			holder.typeImage.setImageResource(R.drawable.ic_launcher);
		} else {
			switch (data.type) {
				case -1:
					holder.typeImage.setVisibility(View.GONE);
					break;
				case 0:
					holder.typeImage.setVisibility(View.VISIBLE);
					holder.typeImage.setImageResource(R.drawable.board_bt_finish_n);
					break;
				case 1:
					holder.typeImage.setVisibility(View.VISIBLE);
					holder.typeImage.setImageResource(R.drawable.board_bt_seek_n);
					break;
				case 2:
					holder.typeImage.setVisibility(View.VISIBLE);
					holder.typeImage.setImageResource(R.drawable.board_bt_give_n);
					break;
			}
		}
		if (data.admin) {
			// Only admin subjects are rendered as HTML; other subjects appear as plain text, with
			// markup shown literally.
			holder.subject.setText(ViewUtil.fromHtml(subject));
		} else {
			holder.subject.setText(subject);
		}
		holder.nickname.setText(nickname);
		SimpleDateFormat ldFormat = new SimpleDateFormat("MM.dd");
		SimpleDateFormat stFormat = new SimpleDateFormat("HH:mm");
		// A post registered at 09:05 today is after midnight and shows "09:05" in the highlight
		// colour. A post stamped exactly at midnight is not after it and shows as MM.dd in grey.
		if (reg.after(today)) {
			holder.regDate.setText(stFormat.format(reg));
			holder.regDate.setTextColor(0xffea9f66);
		} else {
			holder.regDate.setText(ldFormat.format(reg));
			holder.regDate.setTextColor(0xff767676);
		}
		holder.replyCount.setText(replyCount);
	}

	@Override
	protected int getItemLayout(int type) {
		return R.layout.item_board;
	}

	static class ViewHolder {
		public View background;
		public TextView subject, replyCount, nickname, regDate;
		public ImageView typeImage, authIcon;
	}

}
