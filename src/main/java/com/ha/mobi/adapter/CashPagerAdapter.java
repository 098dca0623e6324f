/*
 * Supplies image pages to a VerticalViewPager from a list of CashData, loading each page's image
 * with Glide and dropping pages whose image fails to load. instantiateItem inflates a page and
 * shows a progress view with a placeholder background. It then loads the local cache file if it
 * exists, otherwise the img URL, otherwise an empty model that ends on the default banner
 * drawable. add and remove change dataList and call notifyDataSetChanged, while clear empties it
 * without notifying.
 */
package com.ha.mobi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ha.mobi.R;
import com.ha.mobi.data.CashData;
import com.ha.view.VerticalViewPager;

import java.io.File;
import java.util.ArrayList;

public class CashPagerAdapter extends PagerAdapter {
	private static final String TAG = "CashBannerPagerAdapter";

	private Context mContext;
	private ArrayList<CashData> dataList;
	private LayoutInflater inflater;
	
	public CashPagerAdapter(Context context) {
		mContext = context;
		dataList = new ArrayList<CashData>();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final CashData data = dataList.get(position); 
		
		// The inflater is fetched from the context on first use and reused for later pages.
		if ( inflater == null ) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		final View item = inflater.inflate(R.layout.item_image_viewpager, container, false);
		final View progress = item.findViewById(R.id.progress);
		progress.setVisibility(View.VISIBLE);
		final ImageView imageView = (ImageView) item.findViewById(R.id.image);
		// A placeholder of 0 means none was set, so the generic lockscreen placeholder is used.
		if ( data.placeholder != 0 ) {
			progress.setBackgroundResource(data.placeholder);
		} else {
			progress.setBackgroundResource(R.drawable.lockscreen_placeholder);
		}
		imageView.setVisibility(View.VISIBLE);
		
		RequestBuilder<Drawable> manager;
		// A cache path is used only if the file is actually on disk; a stale path falls through to
		// the remote img.
		if (!TextUtils.isEmpty(data.cache) && new File(data.cache).exists()) {
			manager = Glide.with(mContext).load(new File(data.cache));
		} else if (!TextUtils.isEmpty(data.img)) {
			manager = Glide.with(mContext).load(data.img);
		} else {
			manager = Glide.with(mContext).load("");
		}
		
		manager.apply(new RequestOptions().dontAnimate().dontTransform().fallback(R.drawable.default_lockscreen_banner).error(R.drawable.default_lockscreen_banner))
				.listener(new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				progress.setVisibility(View.GONE);

				// Removal is posted to run after this callback returns, rather than changing the
				// list while Glide is still delivering the failure. It uses the position captured
				// when the page was created.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						remove(position);
					}
				});
				// Returning false lets Glide still apply the error drawable to the ImageView.
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				progress.setVisibility(View.GONE);
				return false;
			}
		}).into(imageView);

		container.addView(item);

		// The inflated view itself is the page key, which isViewFromObject compares by identity.
		return item;
	}

	public void add(int index, CashData data) {
		if (data == null) {
			return;
		}

		dataList.add(index, data);
		notifyDataSetChanged();
	}

	public void add(CashData data) {
		if (data == null) {
			return;
		}

		dataList.add(data);
		notifyDataSetChanged();
	}

	public void remove(int index) {
		// An index at or past the end is ignored, so a delayed removal after the list shrank does
		// nothing.
		if (dataList == null || dataList.size() == 0 || dataList.size() <= index) {
			return;
		}

		dataList.remove(index);
		notifyDataSetChanged();
	}

	public void clear() {
		// Unlike add and remove, this does not call notifyDataSetChanged.
		dataList.clear();
	}
	
	public CashData getItem(int index) {
		if (dataList == null || dataList.size() == 0 || dataList.size() <= index) {
			return null;
		}

		return dataList.get(index);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Assumes the container is a VerticalViewPager; the cast fails for any other parent.
		View view = (View) object;
		((VerticalViewPager) container).removeView(view);
	}
}
