/*
 * Builds one pager page per image URL, inflating a layout that holds a progress indicator and an
 * image loaded with Glide. The URL list belongs to the adapter or is passed in. The add methods
 * change it without notifying, so callers must call notifyDataSetChanged afterwards. Each page's
 * key object is its root view, matched by identity and removed in destroyItem. The same icon id is
 * reported for every tab.
 */
package com.ha.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ha.HungryAppSdk;
import com.ha.R;
import com.ha.util.HaUtil;
import com.ha.view.PagerSlidingTabStrip;
import com.ha.view.ProgressWheel;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
	private Activity mActivity;
	private ArrayList<String> dataList;
    private int mPageIconResId;
    private AdapterView.OnItemClickListener listener;

	public ImagePagerAdapter(Activity activity)	{
		this(activity, new ArrayList<String>());
	}

	/**
	 * Only the reference is stored, so later changes the caller makes to the list change this
	 * adapter's pages.
	 */
	public ImagePagerAdapter(Activity activity, ArrayList<String> dataList)	{
		mActivity = activity;
		this.dataList = dataList;
	}

    public void setPageIconResId(int resId) {
        mPageIconResId = resId;
    }

    @Override public int getCount()	{
        // A null list reads as zero pages, and add then does nothing.
        if(dataList == null) return 0;
		return dataList.size();
	}

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

	@Override public Object instantiateItem(ViewGroup container, final int position)	{
        // Not attached on inflate. It is added to the container further down.
        final ViewGroup layout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.ha_sdk_item_image_pager, container, false);

        ((ProgressWheel)layout.findViewById(R.id.progressWheel)).setBarColor(HungryAppSdk.sThemeColor);

        // Stays visible until a Glide callback hides it.
        layout.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		final ImageView image = (ImageView) layout.findViewById(R.id.image);
        if(listener != null) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The listener gets a null parent and the position as both position and id.
                    listener.onItemClick(null, view, position, position);
                }
            });
        }

        if(HaUtil.canPostExecute(mActivity) == false) {
            return layout;
        }
		// A 0.4-scale thumbnail loads first and dontAnimate turns off the transition. Both
		// callbacks return false, so Glide still sets the image or error drawable itself.
		Glide.with(mActivity)
				.load(getItem(position))
				.thumbnail(0.4f)
                .apply(new RequestOptions().dontAnimate())
				.listener(new RequestListener<Drawable>() {
					@Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						layout.findViewById(R.id.progress).setVisibility(View.GONE);
						return false;
					}

					@Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						layout.findViewById(R.id.progress).setVisibility(View.GONE);
						return false;
					}
				})
				.into(image);

        image.setVisibility(View.VISIBLE);
        container.addView(layout);
		return layout;
	}

	@Override public boolean isViewFromObject(View view, Object object)	{
		return view == object;
	}

	/**
	 * ArrayList.add throws if position is outside 0..size.
	 */
	public void add(int position, String item) {
        if(dataList == null) return;
		dataList.add(position, item);
	}

	public void add(String item) {
        if(dataList == null) return;
		dataList.add(item);
	}

	public String getItem(int position) {
        if(dataList == null) return null;
		// Throws for a position outside the list.
		return dataList.get(position);
	}

	/**
	 * Removes the page's root view, which is the object returned by instantiateItem.
	 */
	@Override public void destroyItem(View container, int position, Object object)	{
        ((ViewPager)container).removeView((View)object);
	}

    @Override public int getPageIconResId(int position) {
        // The same resource id is returned for every position.
        return mPageIconResId;
    }
}
