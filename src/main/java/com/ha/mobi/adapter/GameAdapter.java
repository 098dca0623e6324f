/*
 * Builds the rows of a game list in one of four modes, choosing for each item one of three row
 * kinds: a divider strip, a full-width banner, or a game card with coupon controls.
 * getItemViewType picks the kind from the item and getItemLayout maps it to a layout. initHolder
 * looks up only that kind's views, and initView fills them from the GameData item. The three
 * progress setters change a flag on the item and then call notifyDataSetChanged, so the next
 * initView redraws the row. The mode is fixed at construction and decides whether a used checkbox
 * appears and whether installed games get a different button.
 */
package com.ha.mobi.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ha.mobi.R;
import com.ha.mobi.data.GameData;
import com.ha.mobi.util.MobiUtil;
import com.ha.template.BaseCustomAdapter;
import com.ha.util.ViewUtil;
import com.ha.view.ScalableLayout;

public class GameAdapter extends BaseCustomAdapter<GameData, GameAdapter.ViewHolder> {
	/**
	 * The two MY modes show the used checkbox and may swap the button background when the game is
	 * installed; the other two modes show new/recommend icons instead.
	 */
	public static final int MODE_ADVANCE_REGISTRATION = 0;
	public static final int MODE_GAME_COUPON = 1;
	public static final int MODE_MY_ADVANCE_REGISTRATION = 2;
	public static final int MODE_MY_GAME_COUPON = 3;
	
	/**
	 * These ids must stay within 0..getViewTypeCount()-1, because Android's adapter contract
	 * recycles views by type index.
	 */
	private static final int VIEW_TYPE_GAME = 0;
	private static final int VIEW_TYPE_FULL_BANNER = 1;
	private static final int VIEW_TYPE_DIVIDER = 2;
	
    /**
     * Set once in the constructor and read on every bind.
     */
    private int mode;

    int te = 1;

    public GameAdapter(Activity activity, int mode) {
        super(activity);
        this.mode = mode;
    }
    
    /**
     * The divider test comes first, so an item with dividerHeight 3 and isFullBanner true still
     * renders as a divider.
     */
    public int getItemViewType(int position) {
    	GameData data = getItem(position);
    	if(data.dividerHeight > 0)
    		return VIEW_TYPE_DIVIDER;
    	else if(data.isFullBanner)
    		return VIEW_TYPE_FULL_BANNER;
    	else
    		return VIEW_TYPE_GAME;
    }
    
	protected int getItemLayout(int position) {
		switch(getItemViewType(position)) {
		case VIEW_TYPE_FULL_BANNER:
			return R.layout.item_game_full_banner;
		case VIEW_TYPE_DIVIDER:
			return R.layout.item_divider;
		default:
			return R.layout.item_game;
		}
	}

    /**
     * Only the fields for the given viewType are assigned and the rest stay null. initView must
     * therefore touch only its own type's fields; a banner holder, for example, has no mIcon.
     */
    protected ViewHolder initHolder(View view, int viewType) {
        ViewHolder holder = new ViewHolder();
        
        switch(viewType) {
        case VIEW_TYPE_FULL_BANNER:
        	holder.background = (ViewGroup)view.findViewById(R.id.background);
        	holder.mDown = (Button) view.findViewById(R.id.couponButton);
        	holder.registrationProgress = view.findViewById(R.id.registrationProgress);
        	holder.usedCheckBox = (CheckBox)view.findViewById(R.id.used_checkbox);
        	holder.mBanner = (ImageView)view.findViewById(R.id.gameBanner);
        	break;
        case VIEW_TYPE_DIVIDER:
        	holder.divider = (ScalableLayout)view.findViewById(R.id.divider);
        	break;
        default:
            holder.top = (ScalableLayout) view.findViewById(R.id.top);
        	holder.background = (ViewGroup)view.findViewById(R.id.background);            
        	holder.mCouponLabel = view.findViewById(R.id.coupon_label);
        	// The same id is cast to ImageButton here but to ImageView in the banner layout, so
        	// each layout must declare a compatible widget.
        	holder.mBanner = (ImageButton)view.findViewById(R.id.gameBanner);
            holder.coupon = (ScalableLayout) view.findViewById(R.id.coupon);
            holder.mGameName = (EditText) view.findViewById(R.id.game_name);
            holder.mBenefit = (EditText) view.findViewById(R.id.game_benefit_text);
            holder.mCopy = (ImageButton) view.findViewById(R.id.copy);
            holder.mSend = (ImageButton) view.findViewById(R.id.gift);
        	holder.mDown = (Button) view.findViewById(R.id.couponButton);
            holder.couponText = (TextView) view.findViewById(R.id.coupon_text);
            holder.mCouponBg = (ImageButton)view.findViewById(R.id.coupon_background);
            holder.mIcon = (ImageView) view.findViewById(R.id.icon);
            holder.progress = view.findViewById(R.id.progress);
            holder.usedCheckBox = (CheckBox)view.findViewById(R.id.used_checkbox);
            holder.gameNameIcon = view.findViewById(R.id.game_name_icon);
            holder.gameBnfIcon = view.findViewById(R.id.game_benefit_icon);
            holder.registrationProgress = view.findViewById(R.id.registrationProgress);
            holder.specialIcon = view.findViewById(R.id.special);
            holder.oneBenefit = (ScalableLayout) view.findViewById(R.id.one_benefit);
            holder.oneBenefitText = (TextView) view.findViewById(R.id.one_benefit_text);
            holder.oneBenefitBackground = view.findViewById(R.id.one_benefit_background);
            holder.oneCoupon = (ScalableLayout) view.findViewById(R.id.one_coupon);
            holder.oneCouponText = (TextView) view.findViewById(R.id.one_coupon_text);
            holder.oneCouponBackground = view.findViewById(R.id.one_coupon_background);
            holder.oneCouponProgress = view.findViewById(R.id.one_coupon_progress);
            holder.oneCopy = view.findViewById(R.id.one_coupon_copy);
            holder.oneGift = view.findViewById(R.id.one_coupon_gift);
        }
        return holder;
    }

    /**
     * The row kind is recomputed from the position, so it matches the viewType used in initHolder.
     * Every visibility is set explicitly because recycled rows keep the state of the previous
     * item.
     */
    protected void initView(ViewHolder holder, GameData game, int position, ViewGroup parent) {
    	
    	switch(getItemViewType(position)) {
    	case VIEW_TYPE_FULL_BANNER:
        	if(game.registrationProgress) {
        		holder.registrationProgress.setVisibility(View.VISIBLE);
        	} else {
        		holder.registrationProgress.setVisibility(View.GONE);
        	}
        	
        	holder.mBanner.setVisibility(View.VISIBLE);
        	Glide.with(getActivity()).load("http://appdata.example/event/mobi/"+game.banner_img).into(holder.mBanner);
        	ViewUtil.setClickEffect(holder.mBanner);
        	
        	holder.mDown.setVisibility(View.VISIBLE);
            // When event_type is 0 and the game is not released, the button is a participation
            // button and is disabled once joined; in every other case it is an enabled download
            // button.
            if (game.event_type == 0 && !game.isReleased) {
                if (game.isJoined) {
                    holder.mDown.setBackgroundResource(R.drawable.participation_ok);
                    holder.mDown.setEnabled(false);
                } else {
                    holder.mDown.setBackgroundResource(R.drawable.participation);
                    holder.mDown.setEnabled(true);
                }
            } else {
                holder.mDown.setBackgroundResource(R.drawable.download);
                holder.mDown.setEnabled(true);
            }
            setUsedCheckBox(holder, game);
            // This runs after the button branch, so an installed game in a MY mode gets the
            // replacement background while keeping the enabled state set above. The package is
            // checked both as derived from game_link and as pkgName.
            if ((mode == MODE_MY_ADVANCE_REGISTRATION || mode == MODE_MY_GAME_COUPON)
                    && (MobiUtil.isInstalled(getActivity(), MobiUtil.toPackageName(game.game_link)) ||
                    MobiUtil.isInstalled(getActivity(), game.pkgName))) {
                if ("ko".equals("ko")) {
                    holder.mDown.setBackgroundResource(R.drawable.mobi_gg);
                }
            }
            break;
    	case VIEW_TYPE_DIVIDER:
    		ScalableLayout divider = holder.divider;
    		// The divider height is applied inside the callback, together with the background. A
    		// null drawable falls back to a flat gray color.
    		ViewUtil.loadDrawable(getActivity(), game.divider, (drawable)->{
    			if(drawable != null) {
            		ViewUtil.setBackgroundDrawable(divider, drawable);
            	} else {
            		ViewUtil.setBackgroundDrawable(divider, new ColorDrawable(Color.parseColor("#DDDDDD")));
            	}
    	    	divider.setScaleHeight(game.dividerHeight);
    	    	divider.invalidate();
			});
    		break;
    	default:
            // The icon starts hidden and the background is reset, so a recycled recommended row
            // does not keep its yellow tint.
            holder.mIcon.setVisibility(View.GONE);
            holder.background.setBackgroundResource(R.drawable.list_bg);
            if (mode == MODE_MY_ADVANCE_REGISTRATION || mode == MODE_MY_GAME_COUPON) {
                holder.mIcon.setVisibility(View.GONE);
                holder.usedCheckBox.setVisibility(View.VISIBLE);
            } else {
                if (game.newdata && !game.recommend) {
                    holder.mIcon.setVisibility(View.VISIBLE);
                    holder.mIcon.setImageResource(R.drawable.icon_new);
                } else if (game.recommend) {
                    holder.mIcon.setVisibility(View.VISIBLE);
                    holder.mIcon.setImageResource(R.drawable.icon_recommend);
                    // Recommend wins over new: an item that is both shows the recommend icon and
                    // the tinted background.
                    holder.background.setBackgroundColor(0xFFFEFEDA);
                } else {
                    holder.mIcon.setVisibility(View.GONE);
                }
            }
            setUsedCheckBox(holder, game);

            // With no icon and no checkbox, the name and benefit fields widen to 576 scale units;
            // otherwise they are 427 to leave room. moveChildView is called only when the current
            // width differs.
            if (holder.mIcon.getVisibility() == View.GONE && holder.usedCheckBox.getVisibility() == View.GONE) {
                if (holder.top.getChildLayoutParams(holder.mGameName).getScale_Width() != 576f)
                    holder.top.moveChildView(holder.mGameName, holder.top.getChildLayoutParams(holder.mGameName).getScale_Left(),
                            holder.top.getChildLayoutParams(holder.mGameName).getScale_Top(),
                            576, holder.top.getChildLayoutParams(holder.mGameName).getScale_Height());
                if (holder.top.getChildLayoutParams(holder.mBenefit).getScale_Width() != 576f)
                    holder.top.moveChildView(holder.mBenefit, holder.top.getChildLayoutParams(holder.mBenefit).getScale_Left(),
                            holder.top.getChildLayoutParams(holder.mBenefit).getScale_Top(),
                            576, holder.top.getChildLayoutParams(holder.mBenefit).getScale_Height());
            } else {
                if (holder.top.getChildLayoutParams(holder.mGameName).getScale_Width() != 427f)
                    holder.top.moveChildView(holder.mGameName, holder.top.getChildLayoutParams(holder.mGameName).getScale_Left(),
                            holder.top.getChildLayoutParams(holder.mGameName).getScale_Top(),
                            427, holder.top.getChildLayoutParams(holder.mGameName).getScale_Height());
                if (holder.top.getChildLayoutParams(holder.mBenefit).getScale_Width() != 427f)
                    holder.top.moveChildView(holder.mBenefit, holder.top.getChildLayoutParams(holder.mBenefit).getScale_Left(),
                            holder.top.getChildLayoutParams(holder.mBenefit).getScale_Top(),
                            427, holder.top.getChildLayoutParams(holder.mBenefit).getScale_Height());
            }

            // These are made visible on every bind before GameData.setCouponView receives several
            // of them along with the coupon state.
            holder.mCouponBg.setVisibility(View.VISIBLE);
            holder.mCouponLabel.setVisibility(View.VISIBLE);
            holder.couponText.setVisibility(View.VISIBLE);
            holder.mSend.setVisibility(View.VISIBLE);
            holder.mCopy.setVisibility(View.VISIBLE);
            holder.mBanner.setVisibility(View.VISIBLE);

            Glide.with(getActivity()).load("http://appdata.example/event/mobi/"+game.banner_img).into(holder.mBanner);

            // An opening-day message, when present, is appended to the name before HTML parsing.
            if (TextUtils.isEmpty(game.game_opday_msg)) {
                holder.mGameName.setText(ViewUtil.fromHtml(game.game_name));
            } else {
                holder.mGameName.setText(ViewUtil.fromHtml(game.game_name + game.game_opday_msg));
            }
            holder.mBenefit.setText(ViewUtil.fromHtmlWithImage(getActivity(), game.game_benefit, holder.mBenefit));
            // The selected state is what TextView needs to run marquee scrolling when the layout
            // enables it.
            holder.mBenefit.setSelected(true);

            if (!"ko".equals("ko"))
                autoSizeChange(holder);

            holder.couponText.setText(ViewUtil.fromHtmlWithImage(getActivity(), game.coupon, holder.couponText));
            GameData.setCouponView(game.coupState, holder.coupon, holder.couponText, holder.mCouponBg, holder.mCopy, holder.mSend);
            GameData.setOneCouponView(game, holder.oneCoupon, holder.oneCouponText, holder.oneCouponBackground,
                    holder.oneCopy, holder.oneGift, holder.oneBenefit, holder.oneBenefitText, holder.oneBenefitBackground);

            if (game.event_type == 0 && !game.isReleased) {
                if (game.isJoined) {
                    holder.mDown.setBackgroundResource(R.drawable.participation_ok);
                    holder.mDown.setEnabled(false);
                } else {
                    holder.mDown.setBackgroundResource(R.drawable.participation);
                    holder.mDown.setEnabled(true);
                }
            } else {
                holder.mDown.setBackgroundResource(R.drawable.download);
                holder.mDown.setEnabled(true);
            }
            if ((mode == MODE_MY_ADVANCE_REGISTRATION || mode == MODE_MY_GAME_COUPON)
                    && (MobiUtil.isInstalled(getActivity(), MobiUtil.toPackageName(game.game_link)) ||
                    MobiUtil.isInstalled(getActivity(), game.pkgName))) {
                if ("ko".equals("ko")) {
                    holder.mDown.setBackgroundResource(R.drawable.mobi_gg);
                }
            }
            // loading is set through setCouponProgressVisible and swaps the coupon text for a
            // progress view. oneLoading below does the same for the one-coupon row.
            if (game.loading) {
                holder.couponText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            } else {
                holder.couponText.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            }
            if(game.registrationProgress) {
        		holder.registrationProgress.setVisibility(View.VISIBLE);
        	} else {
        		holder.registrationProgress.setVisibility(View.GONE);
        	}
            
            if (game.oneLoading) {
                holder.oneCouponText.setVisibility(View.GONE);
                holder.oneCouponProgress.setVisibility(View.VISIBLE);
            } else {
                holder.oneCouponText.setVisibility(View.VISIBLE);
                holder.oneCouponProgress.setVisibility(View.GONE);
            }

            // This runs after the 576/427 width step, so the benefit field's final left position
            // and width come from here.
            adjustLayoutForSpecialIcon(holder, game.special);

            ViewUtil.setClickEffect(holder.mCopy);
            ViewUtil.setClickEffect(holder.mSend);
            ViewUtil.setClickEffect(holder.mDown);
            ViewUtil.setClickEffect(holder.oneCopy);
            ViewUtil.setClickEffect(holder.oneGift);
            ViewUtil.setClickEffect(holder.mBanner);
    	}
    }
    
    /**
     * The flag lives on the item rather than the view, so it survives recycling.
     * notifyDataSetChanged makes initView redraw the row from it. The position must be valid for
     * getItem.
     */
    public void setCouponProgressVisible(int position, boolean visible) {
        GameData game = getItem(position);
        game.loading = visible;
        update(game, position);
        notifyDataSetChanged();
    }
    
    public void setRegistrationProgressVisible(int position, boolean visible) {
    	GameData game = getItem(position);
    	game.registrationProgress = visible;
    	update(game, position);
    	notifyDataSetChanged();
    }

    public void setOneProgressVisible(int position, boolean visible) {
        GameData game = getItem(position);
        game.oneLoading = visible;
        update(game, position);
        notifyDataSetChanged();
    }

    /**
     * mIcon is null in banner holders, hence the check. In MY_ADVANCE_REGISTRATION an unreleased
     * game's checkbox is shown but disabled; in MY_GAME_COUPON it is always enabled. The checked
     * state mirrors isUsed.
     */
    private void setUsedCheckBox(ViewHolder holder, GameData game) {
        if (mode == MODE_MY_ADVANCE_REGISTRATION || mode == MODE_MY_GAME_COUPON) {
            if(holder.mIcon != null)
            	holder.mIcon.setVisibility(View.GONE);
            holder.usedCheckBox.setVisibility(View.VISIBLE);
            holder.usedCheckBox.setChecked(game.isUsed);
            holder.usedCheckBox.setEnabled(true);
            if (mode == MODE_MY_ADVANCE_REGISTRATION) {
                if (!game.isReleased) {
                    holder.usedCheckBox.setEnabled(false);
                }
            }
        } else {
            holder.usedCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * The special icon's parent must be a ScalableLayout or the cast fails. Shown: left 154 plus
     * width 392 ends at 546; hidden: left 118 plus width 428 also ends at 546. The benefit field's
     * right edge therefore stays fixed while its left edge moves.
     */
    private void adjustLayoutForSpecialIcon(ViewHolder viewholder, boolean visible) {
        ScalableLayout layout = (ScalableLayout) viewholder.specialIcon.getParent();
        ScalableLayout.LayoutParams lp = layout.getChildLayoutParams(viewholder.mBenefit);
        if (visible) {
            viewholder.specialIcon.setVisibility(View.VISIBLE);
            layout.moveChildView(viewholder.mBenefit, 154, lp.getScale_Top(), 392f, lp.getScale_Height());
        } else {
            viewholder.specialIcon.setVisibility(View.GONE);
            layout.moveChildView(viewholder.mBenefit, 118, lp.getScale_Top(), 428f, lp.getScale_Height());
        }
    }

    /**
     * Both fields are made multi-line, and their line counts are read inside post so they come
     * from a laid-out view; a count of 0 is treated as 1. One line is 41 units tall and each line
     * of a multi-line field is 36. Example: a 2-line name gives 72, the benefit top becomes
     * 72+10+24=106, and a 1-line benefit adds 41, so the top block is 147 tall.
     */
    private void autoSizeChange(ViewHolder holder) {
        holder.mGameName.setSingleLine(false);
        holder.mGameName.setHorizontallyScrolling(false);
        holder.mBenefit.setSingleLine(false);
        holder.mBenefit.setHorizontallyScrolling(false);

        holder.mGameName.post(() -> {
            int lineCount = holder.mGameName.getLineCount();
            if (lineCount == 0)
                lineCount = 1;

            if (lineCount != 1)
                holder.mGameName.setGravity(Gravity.START);

            float height = (lineCount == 1 ? 41f : 36f) * lineCount;
            float bnfTop = height + 10f + 24f;
            holder.top.moveChildView(holder.mGameName, holder.top.getChildLayoutParams(holder.mGameName).getScale_Left(),
                    holder.top.getChildLayoutParams(holder.mGameName).getScale_Top(),
                    holder.top.getChildLayoutParams(holder.mGameName).getScale_Width(), height);
            holder.top.moveChildView(holder.gameBnfIcon, holder.top.getChildLayoutParams(holder.gameBnfIcon).getScale_Left(), bnfTop,
                    holder.top.getChildLayoutParams(holder.gameBnfIcon).getScale_Width(), holder.top.getChildLayoutParams(holder.gameBnfIcon).getScale_Height());
            holder.top.moveChildView(holder.specialIcon, holder.top.getChildLayoutParams(holder.specialIcon).getScale_Left(), bnfTop + 5f,
                    holder.top.getChildLayoutParams(holder.specialIcon).getScale_Width(), holder.top.getChildLayoutParams(holder.specialIcon).getScale_Height());

            // This is posted separately so the benefit's line count is read after the name has
            // been resized.
            holder.mBenefit.post(() -> {
                int benefitLineCount = holder.mBenefit.getLineCount();
                if (benefitLineCount == 0)
                    benefitLineCount = 1;

                if (benefitLineCount != 1)
                    holder.mBenefit.setGravity(Gravity.START);

                float benefitHeight = (benefitLineCount == 1 ? 41f : 36f) * benefitLineCount;
                float top = bnfTop + benefitHeight;

                holder.top.setScaleHeight(top);

                holder.top.moveChildView(holder.mBenefit, holder.top.getChildLayoutParams(holder.mBenefit).getScale_Left(), bnfTop,
                        holder.top.getChildLayoutParams(holder.mBenefit).getScale_Width(), benefitHeight);

                holder.mGameName.postInvalidate();
                holder.mBenefit.postInvalidate();
                holder.top.postInvalidate();
            });
        });
    }

    /**
     * Must equal the number of VIEW_TYPE constants, since every id returned by getItemViewType has
     * to be below it.
     */
    public int getViewTypeCount() {
    	return 3;
    }
    
    /**
     * Caches view lookups per row; which fields are non-null depends on the row kind initHolder
     * was given.
     */
    static class ViewHolder {
    	ScalableLayout top;
    	ScalableLayout divider;
        ViewGroup background;
        ScalableLayout coupon;
        EditText mGameName;
        EditText mBenefit;
        View progress;
        ImageButton mCopy;
        ImageButton mSend;
        Button mDown;
        TextView couponText;
        ImageButton mCouponBg;
        View mCouponLabel;
        ImageView mBanner;
        ImageView mIcon;
        CheckBox usedCheckBox;
        View gameNameIcon;
        View gameBnfIcon;
        View registrationProgress;
        View specialIcon;
        ScalableLayout oneBenefit;
        ScalableLayout oneCoupon;
        TextView oneBenefitText;
        TextView oneCouponText;
        View oneBenefitBackground;
        View oneCouponBackground;
        View oneCouponProgress;
        View oneCopy;
        View oneGift;
    }

}
