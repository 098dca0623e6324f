/*
 * Shows a single-choice list of PoliceData rows, each with a text and a radio button that is
 * checked only at selectedPosition. checkIt moves the selection and redraws, and getCheckedItem
 * returns the item at that position. The selection starts at 0.
 */
package com.ha.mobi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.data.PoliceData;

import java.util.List;

public class PoliceTypeAdapter extends ArrayAdapter<PoliceData> {
	private int selectedPosition = 0;
	private int resource;
	private List<PoliceData> list;
	
	public PoliceTypeAdapter(Context context, int resource, List<PoliceData> list) {
		super(context, resource, list);
		
		this.resource = resource;
		this.list = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null);
		}
		
		PoliceData data = list.get(position);
		// Each item records its current row position as it is drawn.
		data.index = position;
		convertView.setTag(position);
		
		TextView contents = ((TextView)convertView.findViewById(R.id.contents));
		contents.setText(data.contents);
		
		RadioButton radio = ((RadioButton)convertView.findViewById(R.id.radio));
		radio.setChecked(position == selectedPosition);
		radio.setTag(position);
		// The radio ignores taps, so the selection changes only through checkIt.
		radio.setClickable(false);
		
		return convertView;
	}
	
	public void checkIt(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}
	
	/**
	 * On an empty list, get(0) throws IndexOutOfBoundsException.
	 */
	public PoliceData getCheckedItem() {
		return list.get(selectedPosition);
	}
}
