/*
 * Binds FGTData items into a single row layout showing title, benefit and recruitment date text, a
 * test-type icon, a banner image that Glide loads by file name, and an action button. All
 * positions use item_fgt, so initHolder looks up the same views for every row. The final step
 * hands the button and dim overlay to FGTData.setByFGTState, which decides their state from the
 * item.
 */
package com.ha.mobi.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ha.mobi.R;
import com.ha.mobi.data.FGTData;
import com.ha.template.BaseCustomAdapter;
import com.ha.util.ViewUtil;

public class FGTAdapter extends BaseCustomAdapter<FGTData, FGTAdapter.ViewHolder> {
    public FGTAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected ViewHolder initHolder(View view, int type) {
        ViewHolder holder = new ViewHolder();

        holder.banner = (ImageView) view.findViewById(R.id.game_banner);
        holder.testTypeIcon = (ImageView) view.findViewById(R.id.testTypeIcon);
        holder.fgtButton = (Button) view.findViewById(R.id.fgtButton);

        holder.fgtTitleText = (EditText) view.findViewById(R.id.fgtTitleText);
        holder.benefitText = (EditText) view.findViewById(R.id.benefitText);
        holder.recruitDateText = (EditText) view.findViewById(R.id.recruitDateText);
        holder.dim = view.findViewById(R.id.dim);

        return holder;
    }

    @Override
    protected void initView(ViewHolder holder, FGTData item, int index, ViewGroup group) {
        holder.fgtTitleText.setText(item.title);
        holder.benefitText.setText(item.benefit);
        holder.recruitDateText.setText(item.recruitDateText);

        // Only the exact strings "CBT" and "FGT" get an icon and a colour. Calling equals on the
        // literal means a null type reaches the else branch, which hides the icon. Each branch
        // sets both visibility and text colour, so a recycled row never keeps the previous item's
        // look.
        if ("CBT".equals(item.type)) {
            holder.testTypeIcon.setVisibility(View.VISIBLE);
            holder.testTypeIcon.setImageResource(R.drawable.tester_icon_cbt);
            holder.fgtTitleText.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        } else if ("FGT".equals(item.type)) {
            holder.testTypeIcon.setVisibility(View.VISIBLE);
            holder.testTypeIcon.setImageResource(R.drawable.tester_icon_fgt);
            holder.fgtTitleText.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else {
            holder.testTypeIcon.setVisibility(View.GONE);
            holder.fgtTitleText.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_gray));
        }

        // The list index is stored as a tag on the button, so click handlers can find the item even
        // after views are recycled; the banner's tag belongs to Glide, which loads into it.
        holder.fgtButton.setTag(index);

        // Banner and button both get the shared click feedback from ViewUtil.
        ViewUtil.setClickEffect(holder.banner);
        ViewUtil.setClickEffect(holder.fgtButton);

        // The banner is requested by appending item.bannerImg to a fixed base path, and Glide
        // places the result into the banner view.
        Glide.with(getActivity())
                .load("http://appdata.example/event/mobi/" + item.bannerImg)
                .into(holder.banner);

        // The fourth argument is passed as null, and only the button and dim view are handed over
        // for state changes.
        FGTData.setByFGTState(item, getActivity(), holder.fgtButton, null, holder.dim);
    }

    @Override
    protected int getItemLayout(int position) {
        return R.layout.item_fgt;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        public ImageView banner;
        public ImageView testTypeIcon;
        public Button fgtButton;
        public View dim;
        public EditText fgtTitleText;
        public EditText benefitText;
        public EditText recruitDateText;
    }
}
