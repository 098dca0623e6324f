/*
 * Lists recommended games as banner rows, or as a message row when an item carries emptyMsg. The
 * type picked in getItemViewType drives both the layout that getItemLayout returns and which views
 * initHolder finds and initView fills. Both kinds of row load a background image, and banner rows
 * hand their image, index and link to the shared BannerData helper.
 */
package com.ha.mobi.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.data.BannerData;
import com.ha.mobi.data.RecommendData;
import com.ha.template.BaseCustomAdapter;
import com.ha.util.ViewUtil;
import com.ha.view.ScalableLayout;

public class RecommendAdapter extends BaseCustomAdapter<RecommendData, RecommendAdapter.ViewHolder> {
	private static final int VIEW_TYPE_EVENT = 0;
	private static final int VIEW_TYPE_EMPTY = 2;
	
	class ViewHolder {
		public View background;
		public ImageView banner;
		public ScalableLayout divider;
		public TextView emptyMsg;
	}
	
	
	public RecommendAdapter(Activity activity) {
		super(activity);
	}
	
	
	@Override
	public int getItemViewType(int position) {
		RecommendData data = getItem(position);
		// A non-empty emptyMsg wins over the other fields, so such an item is drawn only as a
		// message.
		if (!TextUtils.isEmpty(data.emptyMsg)) {
			return VIEW_TYPE_EMPTY;
		}
		
		return VIEW_TYPE_EVENT;
	}
	@Override
	protected int getItemLayout(int position) {
		if (getItemViewType(position) == VIEW_TYPE_EMPTY) {
			return R.layout.layer_list_empty;
		}
		
		return R.layout.item_recommend_game;
	}
	@Override
	protected ViewHolder initHolder(View view, int position) {
		ViewHolder holder = new ViewHolder();
		switch (position) {
		case VIEW_TYPE_EVENT:
			holder.banner = (ImageView)view.findViewById(R.id.banner);
			// A banner row has no view of its own for the background, so the banner's parent
			// receives it.
			holder.background = (View)holder.banner.getParent();
			break;
		case VIEW_TYPE_EMPTY:
			holder.background = view.findViewById(R.id.container);
			holder.emptyMsg = (TextView)view.findViewById(R.id.emptyView);
			break;
		}
		
		return holder;
	}
	@Override
	protected void initView(final ViewHolder holder, RecommendData data, final int position, ViewGroup parent) {
		int type = getItemViewType(position);
		
		// Both row types load data.background asynchronously. When nothing loads, the background
		// is set fully transparent so that a recycled row drops an earlier image.
		ViewUtil.loadDrawable(getActivity(), data.background, new ViewUtil.OnLoadedDrawableListener() {
			@Override
			public void onLoadedDrawable(Drawable drawable) {
				if (drawable == null) {
					holder.background.setBackgroundColor(Color.parseColor("#00FFFFFF"));
				} else {
					ViewUtil.setBackgroundDrawable(holder.background, drawable);
				}
			}
		});
		
		if (type == VIEW_TYPE_EMPTY) {
			holder.emptyMsg.setText(ViewUtil.fromHtmlWithImage(getActivity(), data.emptyMsg, holder.emptyMsg));
			return;
		}
		
		
		// Copies idx, img and link into a BannerData, the form that
		// BannerData.setImageViewByBannerData takes.
		BannerData banner = new BannerData();
		banner.idx = data.idx;
		banner.img_url = data.img;
		banner.event_url = data.link;
		
		BannerData.setImageViewByBannerData(holder.banner, banner, "mobi_recommend_game", null);
		return;
	}

	/**
	 * Three types are reported because the constants are 0 and 2; the count must stay above every
	 * returned type value.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

}
