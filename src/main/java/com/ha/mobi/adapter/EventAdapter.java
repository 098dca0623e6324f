/*
 * Shows BannerData items as one of three row kinds: a divider strip, an empty-state message over a
 * background, or an event banner. getItemViewType sorts each item into a kind, and getItemLayout
 * and initView both call it again, so the layout, the holder fields and the binding for a position
 * always agree. Divider and empty-state backgrounds arrive later through ViewUtil.loadDrawable
 * callbacks, with a fully transparent fallback when no drawable is returned.
 */
package com.ha.mobi.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.data.BannerData;
import com.ha.template.BaseCustomAdapter;
import com.ha.util.ViewUtil;
import com.ha.view.ScalableLayout;

public class EventAdapter extends BaseCustomAdapter<BannerData, EventAdapter.ViewHolder> {

    private final static String TAG = "EventAdapter";

    /**
     * Type codes run from 0 to 2 because Android list adapters need codes in the range 0 to
     * getViewTypeCount()-1; a new kind needs a new code and a higher count.
     */
    private static final int VIEW_TYPE_EVENT = 0;
    private static final int VIEW_TYPE_DIVIDER = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    /**
     * initHolder fills only the fields for the row's kind, so the other fields stay null and
     * binding code must check the kind before using them.
     */
    class ViewHolder {
        public ImageView banner;
        public View dim;
        public ScalableLayout divider;
        public ScalableLayout background;
        public TextView emptyMsg;
    }

    public EventAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int position) {
        BannerData item = getItem(position);
        // The divider check comes first, so an item with dividerHeight 12 and a non-empty emptyMsg
        // still becomes a divider. A height of zero or less falls through, and a null or empty
        // message (TextUtils.isEmpty covers both) makes it an event row.
        if(item.dividerHeight > 0) {
            return VIEW_TYPE_DIVIDER;
        } else if(!TextUtils.isEmpty(item.emptyMsg)) {
            return VIEW_TYPE_EMPTY;
        }
        return VIEW_TYPE_EVENT;
    }

    @Override
    protected ViewHolder initHolder(View view, int type) {
        ViewHolder holder = new ViewHolder();
        // A type outside the three codes leaves every holder field null.
        switch (type) {
            case VIEW_TYPE_EVENT:
                holder.banner = (ImageView) view.findViewById(R.id.banner);
                holder.dim = view.findViewById(R.id.dim);

                break;
            case VIEW_TYPE_DIVIDER:
                holder.divider = (ScalableLayout) view.findViewById(R.id.divider);
                break;
            case VIEW_TYPE_EMPTY:
                holder.background = (ScalableLayout) view.findViewById(R.id.container);
                holder.emptyMsg = (TextView) view.findViewById(R.id.emptyView);
                break;
        }
        return holder;
    }

    @Override
    protected int getItemLayout(int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_DIVIDER:
                return R.layout.item_divider;
            case VIEW_TYPE_EMPTY:
                return R.layout.layer_list_empty;
            // The default case covers VIEW_TYPE_EVENT.
            default:
                return R.layout.item_event;
        }
    }

    @Override
    protected void initView(final ViewHolder holder, final BannerData data, int position, ViewGroup parent) {
        int type = getItemViewType(position);
        if(type == VIEW_TYPE_DIVIDER) {
            // The callback can run after initView returns, so it writes through the holder
            // captured here rather than through a lookup made later.
            ViewUtil.loadDrawable(getActivity(), data.divider, new ViewUtil.OnLoadedDrawableListener() {
                @Override
                public void onLoadedDrawable(Drawable drawable) {
                    if(drawable != null) {
                        ViewUtil.setBackgroundDrawable(holder.divider, drawable);
                    } else {
                        // Without a drawable, any earlier background is replaced by a fully
                        // transparent colour, so the strip shows nothing stale.
                        ViewUtil.setBackgroundDrawable(holder.divider, new ColorDrawable(Color.parseColor("#00FFFFFF")));
                    }

                    // The height is set in both branches, but only once the callback runs.
                    holder.divider.setScaleHeight(data.dividerHeight);
                    holder.divider.invalidate();
                }
            });
        } else if(type == VIEW_TYPE_EMPTY) {

            ViewUtil.loadDrawable(getActivity(), data.background, new ViewUtil.OnLoadedDrawableListener() {
                @Override
                public void onLoadedDrawable(Drawable drawable) {
                    if(drawable == null) {
                        holder.background.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                    } else {
                        ViewUtil.setBackgroundDrawable(holder.background, drawable);
                    }
                }
            });

            // emptyMsg is parsed as HTML that may contain images, and the target TextView is
            // passed in along with it.
            holder.emptyMsg.setText(ViewUtil.fromHtmlWithImage(getActivity(), data.emptyMsg, holder.emptyMsg));

        } else {

            BannerData.setImageViewByBannerData(holder.banner, data, "mobi_banner_event", null);

            // Returning true consumes every touch that reaches the dim view.
            holder.dim.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // A visible item hides the overlay, and a hidden item shows it over the banner.
            holder.dim.setVisibility(data.visible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct type codes above.
        return 3;
    }
}
