/*
 * Fills a list with recommended-game rows, each either a banner image or an empty-state message,
 * chosen by whether the row's emptyMsg text is set. getItemViewType decides the type,
 * getItemLayout picks the layout for that type, and initHolder looks up only the views that layout
 * contains. initView then binds the row's data, loading the background drawable asynchronously for
 * both types.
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
import com.ha.mobi.customview.ScalableLayout;
import com.ha.mobi.data.BannerData;
import com.ha.mobi.data.RecommendGameData;
import com.ha.mobi.parent.BaseCustomAdapter;
import com.ha.mobi.util.ViewUtil;

public class RecommendGameAdapter extends BaseCustomAdapter<RecommendGameData, RecommendGameAdapter.ViewHolder> {
	private static final int VIEW_TYPE_EVENT = 0;
	private static final int VIEW_TYPE_EMPTY = 1;
	private static final String TAG = "RecommendGameAdapter";

	public RecommendGameAdapter(Activity context) {
		super(context);
	}

	@Override
	public int getViewTypeCount() {
		// Must stay at least the number of distinct view types; the two type values are 0 and 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		RecommendGameData data = getItem(position);

		// Any non-empty emptyMsg makes the row a message row; null or empty text gives a banner
		// row.
		if (!TextUtils.isEmpty(data.emptyMsg)) {
			return VIEW_TYPE_EMPTY;
		} else {
			return VIEW_TYPE_EVENT;
		}
	}

	@Override
	protected int getItemLayout(int position) {
		int viewType = getItemViewType(position);
		int itemLayout;

		switch (viewType) {
			case VIEW_TYPE_EMPTY:
				itemLayout = R.layout.layer_list_empty;
				break;
			default:
				itemLayout = R.layout.item_recommend_game;
		}
		return itemLayout;
	}

	@Override
	protected ViewHolder initHolder(View convertView, int viewType) {
		ViewHolder holder = new ViewHolder();
		switch (viewType) {
			case VIEW_TYPE_EVENT:
				holder.banner = (ImageView) convertView.findViewById(R.id.banner);
				// The banner's parent view takes the row background, so the background sits behind
				// the image.
				holder.background = (View) holder.banner.getParent();
				break;
			case VIEW_TYPE_EMPTY:
				holder.background = convertView.findViewById(R.id.container);
				holder.emptyMsg = (TextView) convertView.findViewById(R.id.emptyView);
				break;
		}
		return holder;
	}

	@Override
	protected void initView(final ViewHolder holder, RecommendGameData data, int position, ViewGroup parent) {
		int viewType = getItemViewType(position);

		ViewUtil.getDrawableByString(getActivity(), data.background, new ViewUtil.OnLoadedDrawableListener() {
			@Override
			public void onLoadedDrawable(Drawable drawable) {
				// A null drawable falls back to a fully transparent color, which replaces whatever
				// background the view had before.
				if (drawable == null) {
					holder.background.setBackgroundColor(Color.parseColor("#00FFFFFF"));
				} else {
					ViewUtil.setBackgroundDrawable(holder.background, drawable);
				}
			}
		});
		if (viewType == VIEW_TYPE_EMPTY) {
			// The message text is rendered as HTML with inline images through ViewUtil.
			holder.emptyMsg.setText(ViewUtil.fromHtmlWithImage(getActivity(), data.emptyMsg, holder.emptyMsg));
		} else {
			// Banner rows are drawn by BannerData, so the row's idx, img and link are first copied
			// into a BannerData.
			BannerData bannerData = new BannerData();
			bannerData.idx = data.idx;
			bannerData.img_url = data.img;
			bannerData.event_url = data.link;
			BannerData.setImageViewByBannerData(holder.banner, bannerData, "mobi_recommend_game", null);
		}
	}

	class ViewHolder {
		public ScalableLayout divider;
		public ImageView banner;
		public View background;
		public TextView emptyMsg;
	}
}
