/*
 * Binds a list of checkable text rows and keeps each item's check flag in step with its checkbox.
 * An item whose value is "all" (case-insensitive) acts as a master switch: toggling it sets every
 * item to the same state, and toggling any other item clears the "all" item. Tapping the row text
 * toggles the checkbox. getSelectedValues then collects the values of the checked items.
 */
package com.ha.mobi.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.data.AutoReserveData;
import com.ha.template.BaseCustomAdapter;
import com.ha.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AutoReserveAdapter extends BaseCustomAdapter<AutoReserveData, AutoReserveAdapter.ViewHolder> {
	private static final int VIEW_TYPE_COUPON_SHOP = 0;

	private HashMap<Integer, CheckBox> checkBoxMap = new HashMap<Integer, CheckBox>();

	/**
	 * AutoReserveAdapter의 기본 생성자입니다.
	 * 
	 * @param activity
	 *            해당 아답터를 사용하는 액티비티
	 */
	public AutoReserveAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected ViewHolder initHolder(View view, int type) {
		ViewHolder holder = new ViewHolder();
		holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		holder.textView = (TextView) view.findViewById(R.id.textView);
		// The row background is taken as the checkbox's direct parent, so the item layout must
		// nest the checkbox inside the row container.
		holder.background = (ViewGroup) holder.checkBox.getParent();

		return holder;
	}

	@Override
	protected void initView(final ViewHolder holder, final AutoReserveData data, final int position,
			final ViewGroup parent) {
		// 아이템 배경
		holder.background.setPadding(ViewUtil.scaleToPx(getActivity(), 10), ViewUtil.scaleToPx(getActivity(), 5),
				ViewUtil.scaleToPx(getActivity(), 10), ViewUtil.scaleToPx(getActivity(), 5));

		// 텍스트
		holder.textView.setTypeface(Typeface.DEFAULT);
		// The size is given in pixels after scaling, so it follows the same scale as the padding
		// and checkbox sizes.
		holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleToPx(getActivity(), 28));
		holder.textView.setText(ViewUtil.fromHtml(data.text));
		// Tapping the text flips the checkbox, which in turn fires its change listener and updates
		// the data.
		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.checkBox != null) {
					holder.checkBox.setChecked(!holder.checkBox.isChecked());
				}
			}
		});
		
		// 체크박스 크기
		ViewGroup.LayoutParams lp = holder.checkBox.getLayoutParams();
		lp.width = ViewUtil.scaleToPx(getActivity(), 60);
		lp.height = ViewUtil.scaleToPx(getActivity(), 40);
		holder.checkBox.setLayoutParams(lp);

		// 모바일쿠폰샵 체크박스
		checkBoxMap.put(position, holder.checkBox);
		// Clearing the listener first stops setChecked on a recycled view from firing the previous
		// row's listener with this row's state.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(data.check);
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is written through getItem(position) so the adapter's stored item
				// changes, not just the view.
				AutoReserveData mdata = getItem(position);

				if (mdata != null) {
					mdata.check = isChecked;
				}
				// Example with items [all, A, B]: checking "all" sets all three to true.
				// Unchecking B then sets B to false and clears "all", while A stays true.
				// notifyDataSetChanged redraws every checkbox from these flags.
				if (data.value != null && data.value.equalsIgnoreCase("all")) {
					for (int i = 0; i < getCount(); i++) {
						if (getItem(i) != null)
							getItem(i).check = isChecked;
					}
				} else {
					for (int i = 0; i < getCount(); i++) {
						if (getItem(i) != null && getItem(i).value != null && getItem(i).value.equalsIgnoreCase("all")) {
							getItem(i).check = false;
							break;
						}
					}
				}
				notifyDataSetChanged();
			}
		});
	}

	// 선택된 모바일쿠폰샵 리스트
	public ArrayList<String> getSelectedValues() {
		// Values come back in list order and include "all" itself when it is checked. Null items
		// are skipped.
		ArrayList<String> values = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i) != null && getItem(i).check) {
				values.add(getItem(i).value);
			}
		}
		return values;
	}

	@Override
	protected int getItemLayout(int type) {
		return R.layout.item_auto_reserve;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE_COUPON_SHOP;
	}

	class ViewHolder {
		public ViewGroup background;
		public TextView textView;
		public CheckBox checkBox;
	}

}
