package com.ha.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with footer views: each footer takes a whole row after the items (the first cell of
 * the row holds the footer at the grid's full width, the other cells stay empty).
 */
public class HaGridView extends GridView {
	private final ArrayList<View> mFooters = new ArrayList<View>();
	private FooterAdapter mAdapter;

	public HaGridView(Context context) {
		super(context);
	}

	public HaGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFooterView(View view) {
		mFooters.add(view);
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	public void removeFooterView(View view) {
		if (mFooters.remove(view) && mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.wrapped.unregisterDataSetObserver(mAdapter.observer);
		mAdapter = adapter == null ? null : new FooterAdapter(adapter);
		super.setAdapter(mAdapter);
	}

	private class FooterAdapter extends BaseAdapter {
		final ListAdapter wrapped;
		final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		FooterAdapter(ListAdapter wrapped) {
			this.wrapped = wrapped;
			wrapped.registerDataSetObserver(observer);
		}

		private int columns() {
			return Math.max(1, getNumColumns());
		}

		/** items, then empty cells up to the end of the last row */
		private int itemCells() {
			int count = wrapped.getCount(), columns = columns();
			return (count + columns - 1) / columns * columns;
		}

		@Override
		public int getCount() {
			return itemCells() + mFooters.size() * columns();
		}

		@Override
		public Object getItem(int position) {
			return position < wrapped.getCount() ? wrapped.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
		}

		@Override
		public int getViewTypeCount() {
			return wrapped.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position < wrapped.getCount() ? wrapped.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public boolean isEnabled(int position) {
			return position < wrapped.getCount() && wrapped.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < wrapped.getCount())
				return wrapped.getView(position, convertView, parent);
			int footer = position - itemCells();
			if (footer < 0 || footer % columns() != 0)
				return new EmptyCell(parent.getContext(), position - position % columns());
			View view = mFooters.get(footer / columns());
			FullWidthLayout row = new FullWidthLayout(parent.getContext());
			if (view.getParent() instanceof ViewGroup)
				((ViewGroup) view.getParent()).removeView(view);
			row.addView(view);
			return row;
		}
	}

	/** An empty cell as high as the first cell of its row, so the next row starts below it. */
	private class EmptyCell extends View {
		private final int rowStart;

		EmptyCell(Context context, int rowStart) {
			super(context);
			this.rowStart = rowStart;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			View first = HaGridView.this.getChildAt(rowStart - getFirstVisiblePosition());
			int height = first != null && first != this ? first.getMeasuredHeight() : 0;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	/** Measures itself to the grid's inner width, across the row's cells. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HaGridView.this.getMeasuredWidth() - HaGridView.this.getPaddingLeft() - HaGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}
}
