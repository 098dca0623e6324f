package com.ha.template;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 리스트 어댑터 기반 클래스
 * 
 * @param <E> data 타입
 * @param <H> viewholder 타입
 */
public abstract class BaseCustomAdapter<E, H> extends BaseAdapter {

	private Activity mActivity = null; 
	private ArrayList<E> mDataList = new ArrayList<E>();
	private AdapterView.OnItemClickListener mOnItemClickListener = null;
	/**
	 * Shared field, valid only during the current getView call.
	 */
	private H holder;
	private int[] clickableResIds;
	private int[] notClickableResIds;
	
	public BaseCustomAdapter(Activity act) {
		mActivity = act;
		mDataList = new ArrayList<E>();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}
	
	protected void setClickableResIds(int... resIds)
	{
		clickableResIds = resIds;
	}
	
	protected void setNotClickableResIds(int... resIds)
	{
		notClickableResIds = resIds;
	}
	
	@Override
	public final int getCount() {
		return mDataList.size();
	}

	@Override
	public final E getItem(int index) {
		if(index < 0 || index >= mDataList.size())
		{
			return null;
		}
		return mDataList.get(index);
	}

	/**
	 * The id is the position, so ids shift when items are inserted or removed.
	 */
	@Override
	public final long getItemId(int index) {
		return index;
	}
	
	protected Activity getActivity() {
		return mActivity;
	}
	
	/**
	 * A recycled convertView reuses the holder stored in its tag, so initHolder runs once per
	 * inflated view. Click listeners are set again on every bind so they carry the current
	 * position.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		int itemViewType = getItemViewType(position);
		
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(getItemLayout(position), parent, false);
			
			holder = initHolder(view, itemViewType);
			view.setTag(holder);
		} else { 
			holder = (H) view.getTag();
		}
		
		setOnItemClickListenerAll(view, position, parent);
		
		initView(holder, mDataList.get(position), position, parent);
		
		return view;
	}
	
	/**
	 * Walks the whole view tree, so every child that passes isClickable reports the row position
	 * as both position and id. parent is cast to AdapterView on click and must be one.
	 */
	private void setOnItemClickListenerAll(View view, int position, View parent)
	{
		setOnItemClickListenerToView(view, position, parent);
		
		if(view instanceof ViewGroup)
		{
			for(int i=0; i<((ViewGroup) view).getChildCount(); i++)
			{
				setOnItemClickListenerAll(((ViewGroup) view).getChildAt(i), position, parent);
			}
		}
	}
	
	private void setOnItemClickListenerToView(View view, int position, View parent)
	{
		if(view == null || mOnItemClickListener == null || !isClickable(view))
		{
			return;
		}
		
		view.setOnClickListener((v) -> mOnItemClickListener.onItemClick((AdapterView<?>) parent, view, position, position));
	}
	
	/**
	 * With neither list set, every view is clickable. A non-null clickable list takes precedence
	 * over the not-clickable list. For example, clickable {R.id.a} makes only views with id a
	 * respond.
	 */
	private boolean isClickable(View view)
	{
		if(view == null)
		{
			return false;
		}
		
		boolean isClickableEmpty = clickableResIds == null || clickableResIds.length == 0;
		boolean isNotClickableEmpty = notClickableResIds == null || notClickableResIds.length == 0;
		
		if(isClickableEmpty && isNotClickableEmpty)
		{
			return true;
		}
		
		if(clickableResIds != null)
		{
			for(int resId : clickableResIds)
			{
				if(view.getId() == resId)
				{
					return true;
				}
			}
			return false;
		}
		else if(notClickableResIds != null)
		{
			for(int resId : notClickableResIds)
			{
				if(view.getId() == resId)
				{
					return false;
				}
			}
			return true;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * 데이터를 추가한다.
	 * 
	 * @param data data to add
	 */
	public void add(E data) {
		// Only addWithUI notifies the list. After this or the other mutators, call
		// notifyDataSetChanged yourself.
		mDataList.add(data);
	}
	
	/**
	 * 데이터를 index번째에 삽입한다.
	 * 
	 * @param index 삽입할 번째
	 * @param data data to add
	 */
	public void add(int index, E data) {
		mDataList.add(index, data);
	}
	
	/**
	 * 데이터리스트를 추가한다.
	 * 
	 * @param dataList dataList to add
	 */
	public void add(ArrayList<E> dataList) {
		for(E data : dataList) {
			mDataList.add(data);
		}
	}
	
	/**
	 * 데이터리스트를 index번째 부터 삽입한다.
	 * 
	 * @param dataList dataList to add
	 */
	public void add(ArrayList<E> dataList, int index) {
		// Inserts in order from index; for example, [x, y] at index 2 ends up at positions 2 and
		// 3.
		for(E data : dataList) {
			mDataList.add(index++, data);
		}
	}
	
	/**
	 * 데이터를 추가한다.
	 * 데이터 추가 후 리스트뷰를 refresh 한다.
	 * 
	 * @param data data to add
	 */
	public void addWithUI(E data) {
		mDataList.add(data);
		notifyDataSetChanged();
	}
	
	/**
	 * 데이터를 삭제한다.
	 * 
	 * @param index
	 */
	public void remove(int index) { 
		mDataList.remove(index);
	}
	
	/**
	 * 모든 데이터를 삭제한다.
	 */
	public void clear() {
		mDataList.clear();
	}
	
	/**
	 * 데이터를 수정한다.
	 * 
	 * @param data
	 */
	public void update(E data, int index) {
		// An out-of-range index is ignored here, while remove() passes it straight to the list.
		if(mDataList == null || index < 0 || mDataList.size() <= index) {
			return;
		}
		mDataList.remove(index);
		mDataList.add(index, data);
	}
	
	/**
	 * ViewHolder를 초기화한다.
	 * view를 보여주기 전에 해야 할 일을 여기서 해준다.
	 * 
	 * @param view
	 * @param viewType
	 * @return holder
	 */
	protected abstract H initHolder(View view, int viewType);
	
	/**
	 * view를 초기화한다.
	 * 
	 * @param holder
	 * @param data
	 * @param position
	 * @param parent
	 */
	protected abstract void initView(H holder, E data, int position, ViewGroup parent);
	
	/**
	 * View의 Layout을 정의한다.
	 * 
	 * @param position
	 */
	protected abstract int getItemLayout(int position);
}
