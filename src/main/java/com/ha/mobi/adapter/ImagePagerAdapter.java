/*
 * Builds ViewPager pages that each show one remotely loaded image, with an optional progress
 * overlay and an optional click callback. Subclasses choose the image for a position through
 * getImageUrl and the shared prefix through getDefaultImagePath, and instantiateItem joins the two
 * and hands the result to Glide. The display options are plain fields read only inside
 * instantiateItem, so a setter affects pages created after the call, not pages already built. Each
 * page also reports the same dot icon to PagerSlidingTabStrip as its position indicator.
 */
package com.ha.mobi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ha.mobi.R;
import com.ha.mobi.customview.PagerSlidingTabStrip;
import com.ha.mobi.util.MobiUtil;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public abstract class ImagePagerAdapter<T> extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
	private Context mContext;
	private ArrayList<T> dataList;
	private ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;
	private boolean isProgressVisible = false;
	private int progressBackgroundColor = 0;
	private int progressColor = 0;
	private MobiUtil.OnImageClickListener listener;
	private static final String TAG = "CashBannerPagerAdapter";
	public ImagePagerAdapter(Context context, ArrayList<T> dataList) {
		mContext = context;
		this.dataList = dataList;
		// Default overlay colors come from resources; setProgressBackgroundColor and
		// setProgressColor can replace them before pages are built.
		progressBackgroundColor = context.getResources().getColor(R.color.light_gray);
		progressColor = context.getResources().getColor(R.color.mint);
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public void setScaleType(ImageView.ScaleType scale) {
		this.imageScaleType = scale;
	}

	public void setProgressVisible(boolean isVisible) {
		this.isProgressVisible = isVisible;
	}

	public void setImageClickListener(MobiUtil.OnImageClickListener listener) {
		this.listener = listener;
	}

	public void setProgressBackgroundColor(int color) {
		this.progressBackgroundColor = color;
	}

	public void setProgressColor(int color) {
		this.progressColor = color;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {
		// Inflated with attachToRoot false so the page is added to the pager explicitly further
		// down; the context from MobiUtil.getAndroidThemeContext styles the inflated views.
		final ViewGroup layout = (ViewGroup) LayoutInflater.from(MobiUtil.getAndroidThemeContext(mContext)).inflate(
				R.layout.item_image_viewpager, collection, false);

		if (isProgressVisible) {
			layout.findViewById(R.id.progress).setBackgroundColor(progressBackgroundColor);
			((ProgressWheel) layout.findViewById(R.id.progressWheel)).setBarColor(progressColor);
			layout.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		} else {
			layout.findViewById(R.id.progress).setVisibility(View.GONE);
		}

		ImageView imageView = (ImageView) layout.findViewById(R.id.image);
		imageView.setScaleType(imageScaleType);
		// The click callback receives the position captured here when the page is built, not a
		// value looked up at click time.
		final int fPosition = position;
		if (listener != null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(fPosition);
				}
			});
		}
		// The request URL is the prefix followed by the path, so a path of event/a.png is fetched
		// as the prefix plus event/a.png; Glide first shows a thumbnail at 40 percent size and
		// skips its fade-in.
		if (!TextUtils.isEmpty(getImageUrl(position))) {
			Glide.with(mContext).load(getDefaultImagePath() + getImageUrl(position)).thumbnail(0.4f).dontAnimate()
					.listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target,
								boolean isFirstResource) {
							// Failure and success both hide the overlay; returning false lets
							// Glide go on with its normal handling of the target.
							Log.e(TAG,"imget load fail");
							layout.findViewById(R.id.progress).setVisibility(View.GONE);
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model,
								Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
							Log.i(TAG,"imget load success");
							layout.findViewById(R.id.progress).setVisibility(View.GONE);
							return false;
						}
					}).into(imageView);
			imageView.setVisibility(View.VISIBLE);
			layout.setTag(position);
			imageView.setTag(position);
			collection.addView(layout);
		}
		return layout;
	}

	public void addItem(int index, T data) {
		// Insertions change getCount, so the pager is told to refresh; with no list, both addItem
		// overloads do nothing.
		if (dataList != null) {
			dataList.add(index, data);
			notifyDataSetChanged();
		}
	}

	public void addItem(T data) {
		if (dataList != null) {
			dataList.add(data);
			notifyDataSetChanged();
		}
	}

	public T getItem(int index) {
		// Returns null when there is no list or the index is at or past the end, so callers get
		// null rather than an exception in those cases.
		if (dataList == null || dataList.size() == 0 || dataList.size() <= index) {
			return null;
		}

		return dataList.get(index);
	}

	protected abstract String getImageUrl(int position);

	protected abstract String getDefaultImagePath();

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(View pager, int position, Object view) {
		((ViewPager) pager).removeView((View) view);
	}

	@Override
	public int getPageIconResId(int position) {
		// Every position uses the same indicator drawable.
		return R.drawable.dot_indicator;
	}
}
