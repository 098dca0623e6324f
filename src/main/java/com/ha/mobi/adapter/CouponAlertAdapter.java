/*
 * Lists game coupon entries and spacer rows for an alert screen through BaseCustomAdapter. A
 * GameData with a positive dividerHeight is a divider row using item_divider; every other item is
 * a game row using item_coupon_alert. Divider rows load their background drawable asynchronously
 * and set their scaled height once it arrives. Game rows load the icon with Glide, show the
 * HTML-formatted name and benefit, and wire a button that closes the screen and opens the game
 * link.
 */
package com.ha.mobi.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ha.mobi.R;
import com.ha.mobi.data.GameData;
import com.ha.mobi.util.MobiUtil;
import com.ha.template.BaseCustomAdapter;
import com.ha.util.ViewUtil;
import com.ha.view.ScalableLayout;

public class CouponAlertAdapter extends BaseCustomAdapter<GameData, CouponAlertAdapter.ViewHolder> {

	private static final String TAG = CouponAlertAdapter.class.getSimpleName();
	private static final int VIEW_TYPE_GAME = 0;
	private static final int VIEW_TYPE_DIVIDER = 1;

	public CouponAlertAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, so the list only hands back a recycled view for a row of the same kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		GameData data = getItem(position);

		// Zero or negative dividerHeight makes the item a game row.
		if (data.dividerHeight > 0) {
			return VIEW_TYPE_DIVIDER;
		}

		return VIEW_TYPE_GAME;
	}

	@Override
	protected int getItemLayout(int position) {
		switch (getItemViewType(position)) {
			case VIEW_TYPE_DIVIDER:
				return R.layout.item_divider;
			case VIEW_TYPE_GAME:
			default:
				return R.layout.item_coupon_alert;
		}
	}

	@Override
	protected ViewHolder initHolder(View v, int position) {
		ViewHolder holder = new ViewHolder();
		switch (position) {
			case VIEW_TYPE_GAME:
				holder.container = (ScalableLayout) v.findViewById(R.id.container);
				holder.gameName = (EditText) v.findViewById(R.id.game_name);
				holder.gameBenefit = (EditText) v.findViewById(R.id.gameBenefit);
				holder.gameIcon = (ImageView) v.findViewById(R.id.gameIcon);
				holder.couponButton = (Button) v.findViewById(R.id.subButton);
				break;
			case VIEW_TYPE_DIVIDER:
				holder.divider = (ScalableLayout) v.findViewById(R.id.divider);
		}

		return holder;
	}

	@Override
	protected void initView(ViewHolder holder, final GameData data, int position, ViewGroup parent) {
		if (getItemViewType(position) == VIEW_TYPE_DIVIDER) {
			// The drawable arrives in a callback. A null result falls back to a fully transparent
			// color, and the height is applied in either case.
			ViewUtil.loadDrawable(getActivity(), data.divider, new ViewUtil.OnLoadedDrawableListener() {
				@Override
				public void onLoadedDrawable(Drawable drawable) {
					if (drawable != null) {
						ViewUtil.setBackgroundDrawable(holder.divider, drawable);
					} else {
						ViewUtil.setBackgroundDrawable(holder.divider, new ColorDrawable(Color.parseColor("#00FFFFFF")));
					}

					holder.divider.setScaleHeight(data.dividerHeight);
					holder.divider.invalidate();
				}
			});
		} else {
			// Clearing first keeps a recycled row from showing the previous game's icon while
			// Glide loads the new one.
			holder.gameIcon.setImageDrawable(null);
			Glide.with(getActivity()).load(data.icon_img).into(holder.gameIcon);

			holder.gameName.setText(ViewUtil.fromHtml(data.game_name));
			holder.gameBenefit.setText(ViewUtil.fromHtml(data.game_benefit));

			holder.couponButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity is finished before the link is opened, yet the same activity is
					// still passed to openInLockScreen as the context.
					getActivity().finish();
					MobiUtil.openInLockScreen(getActivity(), data.game_link);
				}
			});

			ViewUtil.setClickEffect(holder.couponButton);
		}
	}

	class ViewHolder {
		public ScalableLayout container;
		public ImageView gameIcon;
		public EditText gameName;
		public EditText gameBenefit;
		public Button couponButton;
		public ScalableLayout divider;
	}
}
