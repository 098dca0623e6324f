package com.ha.mobi.parent;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * E is the row item type and H the view holder that initHolder builds once per inflated row and
 * stores as the view's tag.
 */
public abstract class BaseCustomAdapter<E, H> extends BaseAdapter {
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private Activity          mActivity = null;
	private ArrayList<E>      mDataList = new ArrayList<E>();
	private H				  holder;
	public BaseCustomAdapter(Activity activity) {
		super();
		mOnItemClickListener = null;
		init(activity);
	}
	 
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}
	
	private void init(Activity activity) {
		mActivity = activity;
		mDataList = new ArrayList<E>();
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public E getItem(int position) {
		// Returns null instead of throwing for a negative or past-the-end position.
		return (mDataList == null || position < 0 || mDataList.size() <= position) ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	protected Activity getActivity() {
		return mActivity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int holderType = getItemViewType(position);
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			convertView = inflater.inflate(getItemLayout(position), null);
			// A recycled view keeps the holder built for its first view type, so getItemViewType
			// and getItemLayout must agree for reused rows to match.
			holder = initHolder(convertView, holderType);
			convertView.setTag(holder);
		}
		else {
			holder = (H) convertView.getTag();
		}
		
		initView(holder, mDataList.get(position), position, parent);
		return convertView;
	}
	
	protected abstract H initHolder(View parent, int holderType);
	
	protected abstract int getItemLayout(int position);
	
	protected abstract void initView(H holder, E item, int position, ViewGroup parent);
	
	
	public void addWithUI(E item) {
		if(mDataList != null) {
			mDataList.add(item);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Does not notify, so callers must call notifyDataSetChanged themselves to refresh the list.
	 */
	public void clear() {
		if(mDataList != null) {
			mDataList.clear();
		}
	}
	
	protected void setOnItemClickListenerToView(final View view, final int position, final View parent) {
		if(view != null && mOnItemClickListener != null) {
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Position is passed as both position and id, matching getItemId. parent must
					// be an AdapterView or this cast throws on click.
					mOnItemClickListener.onItemClick((AdapterView)parent, view, position, position);
				}
			});
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the item in place. Out-of-range positions are ignored without notifying.
	 */
	public void update(E newItem, int position) {
		if(mDataList != null &&
				position >= 0 && mDataList.size() > position) {
			mDataList.remove(position);
			mDataList.add(position, newItem);
			notifyDataSetChanged();
		}
	}
}
