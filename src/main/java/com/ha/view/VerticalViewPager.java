package com.ha.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that pages up and down: touches are turned from vertical to horizontal, and each
 * page is drawn in its vertical place. It can loop (infinite): the pages repeat in sections, and
 * getCurrentItem() and the listener's idx are always the adapter's own index.
 */
public class VerticalViewPager extends ViewPager {
	/** A page listener that also tells the section (round of the loop) of the page. */
	public interface OnPageChangeListener {
		void onPageSelected(int section, int idx);

		void onPageScrolled(int section, int position, float positionOffset, int positionOffsetPixels);

		void onPageScrollStateChanged(int state);
	}

	/**
	 * When infinite, the pager has count x SECTIONS pages and starts in the middle, so it can page
	 * far either way. E.g. 3 pages give 3000 positions, starting at 1500.
	 */
	private static final int SECTIONS = 1000;

	private PagerAdapter mAdapter;
	private LoopAdapter mLoopAdapter;
	private boolean mInfinite;
	private ViewPager.PageTransformer mTransformer;

	public VerticalViewPager(Context context) {
		super(context);
		init();
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOverScrollMode(OVER_SCROLL_NEVER);
		// Every transformer runs inside VerticalTransformer, which puts the pages in their
		// vertical places.
		super.setPageTransformer(false, new VerticalTransformer());
	}

	@Override
	public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
		mTransformer = transformer;
		// The caller's transformer is kept and run by VerticalTransformer, not given to the pager.
		super.setPageTransformer(reverseDrawingOrder, new VerticalTransformer());
	}

	/** Page changes take at least this long (ms). */
	public void setMinScrollDuration(final int duration) {
		try {
			// The pager's scroller and interpolator are private, so they are reached by
			// reflection; if that fails, the error is printed and the duration is unchanged.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			field.set(this, new Scroller(getContext(), (Interpolator) interpolator.get(null)) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int d) {
					// Shorter scrolls are stretched to the minimum; longer ones keep their own
					// duration.
					super.startScroll(startX, startY, dx, dy, Math.max(d, duration));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The loop position is split in two: with 3 pages, position 1501 is section 500,
				// idx 1.
				listener.onPageScrolled(section(position), index(position), positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				listener.onPageSelected(section(position), index(position));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}

	public void setInfinite(boolean infinite) {
		if (mInfinite == infinite)
			return;
		// Taken before the mode changes, so it is the adapter's index, and the page stays the same
		// under the new mode.
		int idx = getCurrentItem();
		mInfinite = infinite;
		if (mAdapter != null) {
			setAdapter(mAdapter);
			setCurrentItem(idx, false);
		}
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// The old adapter stops notifying this pager; each new LoopAdapter registers on the
		// adapter given.
		if (mLoopAdapter != null)
			mAdapter.unregisterDataSetObserver(mLoopAdapter.observer);
		mAdapter = adapter;
		mLoopAdapter = adapter == null ? null : new LoopAdapter();
		super.setAdapter(mLoopAdapter);
		if (mInfinite)
			setCurrentItem(0, false);
	}

	/** The adapter given to setAdapter. */
	@Override
	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		int count = count();
		if (mInfinite && count > 0)
			item = super.getCurrentItem() - index(super.getCurrentItem()) + item;
		// In the first or last section it jumps back to the middle section with the same index:
		// with 3 pages, 2 becomes 1500 + 2 = 1502.
		if (mInfinite && count > 0 && (item < count || item >= (SECTIONS - 1) * count))
			item = SECTIONS / 2 * count + index(item);
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/** The adapter's index of the current page. */
	@Override
	public int getCurrentItem() {
		return index(super.getCurrentItem());
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private int index(int position) {
		int count = count();
		return mInfinite && count > 0 ? position % count : position;
	}

	private int section(int position) {
		int count = count();
		return mInfinite && count > 0 ? position / count : 0;
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth(), height = getHeight();
		// The axes are swapped and scaled so the point stays inside the view. E.g. in a 1000 x
		// 2000 view, (100, 500) becomes (250, 200).
		if (width > 0 && height > 0)
			ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// Swapping again restores the event, since the same event goes on to the children.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}

	/** Puts each page in its vertical place, then runs the caller's transformer. */
	private class VerticalTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			// Reset first, because the vertical move is added to the page's Y; the caller's Y
			// change is kept, its X change is replaced.
			page.setTranslationY(0);
			if (mTransformer != null)
				mTransformer.transformPage(page, position);
			// Cancels the pager's sideways move and adds the vertical one: position -1, the page
			// before, moves up one height.
			page.setTranslationX(page.getWidth() * -position);
			page.setTranslationY(page.getTranslationY() + position * page.getHeight());
		}
	}

	/** Hands the pages of the given adapter on, repeated in sections when infinite. */
	private class LoopAdapter extends PagerAdapter {
		/**
		 * Changes of the given adapter are passed on, so the pager sees the new count.
		 */
		final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		};

		LoopAdapter() {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			// When infinite, the adapter's pages repeat SECTIONS times.
			return mInfinite ? count() * SECTIONS : count();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Positions become the adapter's index, so the given adapter never sees loop
			// positions.
			return mAdapter.instantiateItem(container, index(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mAdapter.destroyItem(container, index(position), object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return mAdapter.isViewFromObject(view, object);
		}

		@Override
		public int getItemPosition(Object object) {
			return mAdapter.getItemPosition(object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			mAdapter.startUpdate(container);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			mAdapter.finishUpdate(container);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			mAdapter.setPrimaryItem(container, index(position), object);
		}

		@Override
		public Parcelable saveState() {
			return mAdapter.saveState();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			mAdapter.restoreState(state, loader);
		}
	}
}
