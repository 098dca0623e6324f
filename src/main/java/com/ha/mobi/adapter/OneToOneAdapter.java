/*
 * Backs a question-and-answer list in which each QnaData row shows its question text and, when
 * there is one, its answer text beneath it. Items live in an internal ArrayList that getCount,
 * getItem and getView read by position. addItem and remove change that list without redrawing,
 * while removeall swaps in an empty list and redraws. getView inflates a row once and caches its
 * child views in a CustomHolder stored as the view's tag, so recycled rows skip the lookups.
 */
package com.ha.mobi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.data.QnaData;

import java.util.ArrayList;

public class OneToOneAdapter extends BaseAdapter {

	private ArrayList<QnaData> m_List;

	public OneToOneAdapter() {
		super();
		m_List = new ArrayList<QnaData>();
	}

	@Override
	public int getCount() {
		return m_List.size();
	}

	@Override
	public Object getItem(int position) {
		return m_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed ahead of
		// a row.
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		
		QnaData listViewItem = m_List.get(position);
		TextView tvTitle = null;
		TextView tvData = null;
		LinearLayout bQna = null;
		LinearLayout aQna = null;
		ImageView aImg = null;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_one_to_one_item, null); 
			
			tvTitle = (TextView) convertView.findViewById(R.id.qna_item_q_txt);
			tvData = (TextView) convertView.findViewById(R.id.qna_item_a_txt);
			bQna = (LinearLayout) convertView.findViewById(R.id.qna_item_bg_q);
			aQna = (LinearLayout) convertView.findViewById(R.id.qna_item_bg_a);
			aImg = (ImageView) convertView.findViewById(R.id.qna_a_img);

			CustomHolder holder = new CustomHolder();
			holder.mQ_data = tvTitle;
			holder.mA_data = tvData;
			holder.qna_item_bg_q = bQna;
			holder.qna_item_bg_a = aQna;
			holder.qna_a_img = aImg;
			convertView.setTag(holder);
		} else {
			// A recycled row was inflated by the branch above, so its tag already holds the cached
			// views.
			CustomHolder holder = (CustomHolder)convertView.getTag();
			tvTitle = holder.mQ_data;
			tvData = holder.mA_data;
			bQna = holder.qna_item_bg_q;
			aQna = holder.qna_item_bg_a;
			aImg = holder.qna_a_img;
		}
		
		tvTitle.setText(listViewItem.Q_contents);
		tvData.setText(listViewItem.A_contents);
		
		// A null or empty answer hides the answer block and gives the question block qna_item_bg;
		// otherwise the answer is shown and the question takes qna_item_bg_top. Both branches set
		// both views because a recycled row keeps its earlier state.
		if (listViewItem.A_contents == null || listViewItem.A_contents.length() == 0 ){
			aQna.setVisibility(View.GONE);
			bQna.setBackgroundResource(R.drawable.qna_item_bg);
		} else {
			aQna.setVisibility(View.VISIBLE);
			bQna.setBackgroundResource(R.drawable.qna_item_bg_top);
		}
		
		
		return convertView;
	}
	/**
	 * Appends without calling notifyDataSetChanged, so the caller must trigger the redraw.
	 */
	public void addItem(QnaData _item){
		m_List.add(_item);
	}
	
	public void addItem(int _position, QnaData _item){
		m_List.add(_position, _item);
	}
	
	public void remove(int _position){
		m_List.remove(_position);
	}
	
	public void removeall(){
		m_List.removeAll(m_List);
		m_List.clear();
		m_List=new ArrayList<QnaData>();
		this.notifyDataSetChanged();
	}
	
	private class CustomHolder {
		TextView mQ_data ;
		TextView mA_data ;
		LinearLayout qna_item_bg_q;
		LinearLayout qna_item_bg_a;
		ImageView qna_a_img;
	}
}
