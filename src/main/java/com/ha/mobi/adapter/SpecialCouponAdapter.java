/*
 * Shows special-coupon banners in one layout, in either the plain list mode or the mode for the
 * user's own coupons, fixed at construction. initView marks an item complete when it has a coupon
 * string. In MODE_MY_SPECIAL_COUPON only, it also shows a checkbox reflecting isUsed.
 */
package com.ha.mobi.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ha.mobi.R;
import com.ha.mobi.data.SpecialData;
import com.ha.template.BaseCustomAdapter;
import com.ha.util.ViewUtil;

public class SpecialCouponAdapter extends BaseCustomAdapter<SpecialData, SpecialCouponAdapter.ViewHolder> {

	public static final int MODE_SPECIAL_COUPON = 0;
	public static final int MODE_MY_SPECIAL_COUPON = 1;
	
	/**
	 * Holds MODE_SPECIAL_COUPON or MODE_MY_SPECIAL_COUPON; initView treats any other value like
	 * MODE_SPECIAL_COUPON.
	 */
	private int mode;
	
	public SpecialCouponAdapter(Activity activity, int mode) {
		super(activity);
		this.mode = mode;
	}

	@Override
	protected ViewHolder initHolder(View view, int position) {
		ViewHolder holder = new ViewHolder();
		
		holder.banner = (ImageView)view.findViewById(R.id.game_banner);
		holder.complete = (ImageView)view.findViewById(R.id.complete);
		holder.usedCheckBox = (CheckBox)view.findViewById(R.id.used_checkbox);
		
		return holder;
	}

	@Override
	protected void initView(ViewHolder holder, SpecialData data, int position, ViewGroup parent) {
		// Both branches set visibility because the row may be recycled from another item.
		if (!TextUtils.isEmpty(data.coupon)) {
			holder.complete.setVisibility(View.VISIBLE);
		} else {
			holder.complete.setVisibility(View.GONE);
		}
		
		if (mode == MODE_MY_SPECIAL_COUPON) {
			holder.usedCheckBox.setVisibility(View.VISIBLE);
			holder.usedCheckBox.setChecked(data.isUsed);
		} else {
			holder.usedCheckBox.setVisibility(View.GONE);
		}
		
		ViewUtil.setClickEffect(holder.banner);
		ViewUtil.setClickEffect(holder.usedCheckBox);
		
		// The image location is a fixed base path with banner_img appended, loaded into the banner
		// by Glide.
		Glide.with(getActivity()).load("http://images.example/event/mobi/" + data.banner_img).into(holder.banner);
	}

	@Override
	protected int getItemLayout(int position) {
		return R.layout.item_special_coupon;
	}
	
	static class ViewHolder {
		public ImageView banner;
		public ImageView complete;
		public CheckBox usedCheckBox;
	}
}
