/*
 * Builds the regular-coupon list from RegularData items of three kinds: coupon rows, image
 * dividers and an empty-message row. getItemViewType sorts each item into a kind, getItemLayout
 * and initHolder pick the matching layout and views, and initView fills them. Background images
 * are loaded asynchronously over fallback colours or drawables. A coupon row inflates one child
 * view per visible coupon, filled by setCoupon, with a spacer between neighbours.
 */
package com.ha.mobi.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ha.mobi.R;
import com.ha.mobi.data.RegularData;
import com.ha.mobi.util.MobiUtil;
import com.ha.template.BaseCustomAdapter;
import com.ha.util.ViewUtil;
import com.ha.view.ScalableLayout;

import java.util.ArrayList;

public class RegularCouponAdapter extends BaseCustomAdapter<RegularData, RegularCouponAdapter.ViewHolder> {
	private static final int VIEW_TYPE_COUPON = 0;
	private static final int VIEW_TYPE_DIVIDER = 1;
	private static final int VIEW_TYPE_EMPTY = 2;
	
	class ViewHolder {
		public View background;
		public ImageView icon;
		public TextView name;
		public LinearLayout coupons;
		public ScalableLayout divider;
		public TextView emptyMsg;
	}
	
	
	public RegularCouponAdapter(Activity activity) {
		super(activity);
	}
	
	
	@Override
	public int getItemViewType(int position) {
		RegularData data = getItem(position);
		// A null item is treated as a coupon row, so getItemLayout still returns a layout for it.
		if (data == null) {
			return VIEW_TYPE_COUPON;
		}
		
		// Order matters: a non-empty emptyMsg takes precedence over a positive dividerHeight, and
		// only items with neither become coupons.
		if (!TextUtils.isEmpty(data.emptyMsg)) {
			return VIEW_TYPE_EMPTY;
		}
		if (data.dividerHeight > 0) {
			return VIEW_TYPE_DIVIDER;
		}
		
		return VIEW_TYPE_COUPON;
	}
	@Override
	protected int getItemLayout(int position) {
		switch (getItemViewType(position)) {
		case VIEW_TYPE_DIVIDER:
			return R.layout.item_divider;
		case VIEW_TYPE_EMPTY:
			return R.layout.item_empty;
		default:
			return R.layout.item_regular_coupon;
		}
	}
	@Override
	protected ViewHolder initHolder(View view, int position) {
		ViewHolder holder = new ViewHolder();
		switch (position) {
		case VIEW_TYPE_COUPON:
			holder.icon = (ImageView)view.findViewById(R.id.icon);
			holder.name = (TextView)view.findViewById(R.id.name);
			holder.background = view.findViewById(R.id.background);
			holder.coupons = (LinearLayout)view.findViewById(R.id.coupons);
			break;
		case VIEW_TYPE_DIVIDER:
			holder.divider = (ScalableLayout)view.findViewById(R.id.divider);
			break;
		case VIEW_TYPE_EMPTY:
			holder.emptyMsg = (TextView)view.findViewById(R.id.emptyMsg);
			holder.background = view.findViewById(R.id.background);
			break;
		// These are the same lookups as for VIEW_TYPE_COUPON, used for any other value passed in.
		default:
			holder.icon = (ImageView)view.findViewById(R.id.icon);
			holder.name = (TextView)view.findViewById(R.id.name);
			holder.background = view.findViewById(R.id.background);
			holder.coupons = (LinearLayout)view.findViewById(R.id.coupons);
			break;
		}
		
		return holder;
	}
	@Override
	protected void initView(final ViewHolder holder, final RegularData data, int position, ViewGroup parent) {
		int type = getItemViewType(position);
		
		switch (type) {
		case VIEW_TYPE_DIVIDER:
			// The height is applied from the data on each bind, since a recycled divider may have
			// had a different height.
			holder.divider.setScaleHeight(data.dividerHeight);

			if (!TextUtils.isEmpty(data.dividerUrl)) {
				holder.divider.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobiUtil.open(getActivity(), data.dividerUrl);
					}
				});
			}
			
			// Clearing to colour 0 first removes a previous divider image while the new one loads.
			// The click effect is added only once an image has arrived and the divider has a link.
			holder.divider.setBackgroundColor(0);
			ViewUtil.loadDrawable(getActivity(), data.divider, new ViewUtil.OnLoadedDrawableListener() {
				@Override
				public void onLoadedDrawable(Drawable drawable) {
					if (drawable == null)
						return;
					
					ViewUtil.setBackgroundDrawable(holder.divider, drawable);
					if (!TextUtils.isEmpty(data.dividerUrl)) {
						ViewUtil.setClickEffect(holder.divider);
					}
				}
			});
			return;
		case VIEW_TYPE_EMPTY:
			holder.emptyMsg.setText(ViewUtil.fromHtml(data.emptyMsg));
			
			// Cleared first so a recycled empty row shows no old background; no load is started
			// when background is empty.
			holder.background.setBackgroundColor(0);
			if (!TextUtils.isEmpty(data.background)) {
				ViewUtil.loadDrawable(getActivity(), data.background, new ViewUtil.OnLoadedDrawableListener() {
					@Override
					public void onLoadedDrawable(Drawable drawable) {
						if (drawable == null)
							return;

						ViewUtil.setBackgroundDrawable(holder.background, drawable);
					}
				});
			}
			break;
		default: {
			Glide.with(getActivity()).load(data.icon).into(holder.icon);
			holder.name.setText(ViewUtil.fromHtml(data.name));
			
			// rc_bg is shown until the download finishes and stays if it returns null; the click
			// effect is applied either way.
			holder.background.setBackgroundResource(R.drawable.rc_bg);
			ViewUtil.loadDrawable(getActivity(), data.background, new ViewUtil.OnLoadedDrawableListener() {
				@Override
				public void onLoadedDrawable(Drawable drawable) {
					if (drawable != null) {
						ViewUtil.setBackgroundDrawable(holder.background, drawable);
					}
					ViewUtil.setClickEffect(holder.background);
				}
			});
			
			// Cleared first, so a recycled row with no coupons left to show keeps none of its earlier
			// coupon views.
			holder.coupons.removeAllViews();
			ArrayList<RegularData.RegularCoupon> coupons = data.coupons;
			if (coupons == null)
				break;
			
			// Entries marked listHide are removed from data.coupons itself, so the item stays
			// filtered afterwards. Stepping i back after a removal keeps the next entry from being
			// skipped: for [hidden, hidden, shown], the check runs at index 0 three times and
			// leaves [shown].
			for (int i = 0; i < coupons.size(); i++) {
				if (!coupons.get(i).listHide) {
					continue;
				}

				coupons.remove(i);
				i--;
			}
			
			if (coupons.size() == 0)
				break;
			
			for (int i = 0; i < coupons.size(); i++) {
				View couponView = getActivity().getLayoutInflater().inflate(R.layout.item_regular_coupon_coupon, null);
				setCoupon(coupons.get(i), couponView);
				
				holder.coupons.addView(couponView);
				// A spacer goes only between coupons, so three coupons get two spacers and a
				// single coupon gets none.
				if (i < coupons.size() - 1) {
					holder.coupons.addView(new ScalableLayout(getActivity(), 10.0F, 178.0F));
				}
			}
			
			break;}
		}
	}
	
	private void setCoupon(RegularData.RegularCoupon coupon, final View couponView) {
		final TextView title = (TextView)couponView.findViewById(R.id.title);
		// Text size and the default width of 110 scaled units are set before the null check, so
		// even a null coupon gets a sized title.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleToPx(getActivity(), 22.0F));
		title.getLayoutParams().width = ViewUtil.scaleToPx(getActivity(), 110.0F);
		
		if (coupon == null)
			return;
		
		// A listTitleWidth of 0 keeps the 110 default; any other value is scaled the same way.
		if (coupon.listTitleWidth != 0) {
			title.getLayoutParams().width = ViewUtil.scaleToPx(getActivity(), coupon.listTitleWidth);
		}
		if (!TextUtils.isEmpty(coupon.listTitle)) {
			title.setText(ViewUtil.fromHtml(coupon.listTitle));
		}
		
		// The gray fallbacks stay if the title or coupon background image does not load.
		title.setBackgroundResource(R.drawable.rc_roundbg_gray);
		ViewUtil.loadDrawable(getActivity(), coupon.listTitleBg, new ViewUtil.OnLoadedDrawableListener() {
			@Override
			public void onLoadedDrawable(Drawable drawable) {
				if (drawable == null)
					return;
				
				ViewUtil.setBackgroundDrawable(title, drawable);
			}
		});
		
		
		if (!TextUtils.isEmpty(coupon.listBenefit)) {
			((TextView)couponView.findViewById(R.id.benefit)).setText(ViewUtil.fromHtml(coupon.listBenefit));
		}
		if (!TextUtils.isEmpty(coupon.listText)) {
			((TextView)couponView.findViewById(R.id.text)).setText(ViewUtil.fromHtml(coupon.listText));
		}
		
		couponView.setBackgroundResource(R.drawable.rc_couponbg_gray);
		ViewUtil.loadDrawable(getActivity(), coupon.listBg, new ViewUtil.OnLoadedDrawableListener() {
			@Override
			public void onLoadedDrawable(Drawable drawable) {
				if (drawable == null)
					return;
				
				ViewUtil.setBackgroundDrawable(couponView, drawable);
			}
		});
		
		
		couponView.findViewById(R.id.got).setVisibility(coupon.got ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

}
