/*
 * Shows installed packages as icon-and-label tiles, reading icon and label through the supplied
 * PackageManager each time a tile is bound. The list stays owned by the caller. setDataList swaps
 * in a new list and refreshes the view, while dataChange only refreshes after the caller has
 * changed the current list in place. The last position always becomes the add tile, whatever
 * package sits there.
 */
package com.ha.mobi.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ha.mobi.R;

import java.util.ArrayList;

public class FavoriteAppAdapter extends BaseAdapter {

    private final static String TAG = "FavoriteAppAdapter";

    protected Context mContext = null;

    /**
     * Held by reference, so the caller's later edits show up after dataChange is called.
     */
    private ArrayList<PackageInfo> dataList;
    private PackageManager packageManager;

    public FavoriteAppAdapter(Context context, PackageManager packageManager, ArrayList<PackageInfo> list) {
        mContext = context;
        this.packageManager = packageManager;
        dataList = list;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    /**
     * One shared field, reassigned on every getView call; it describes only the view being bound
     * at that moment.
     */
    protected ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageInfo data = dataList.get(position);

        // New views are inflated and tagged with their holder, and recycled views get the holder
        // back from that tag.
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = mInflater.inflate(R.layout.item_favorite_app, null);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
            holder.appName = (TextView) convertView.findViewById(R.id.appName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Returns the view unfilled when a recycled view carries no ViewHolder tag.
        if (holder == null) {
            return convertView;
        }

        Drawable appIcon;
        String strAppName;
        // The last entry is shown as the "add favorite" button
        if (position == (dataList.size() - 1)) {
            convertView.findViewById(R.id.background).setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            appIcon = mContext.getResources().getDrawable(R.drawable.lockscreen_favorite_add);
            strAppName = "";

            holder.appName.setVisibility(View.GONE);
        } else {
            // Setting the label VISIBLE undoes the GONE applied when this recycled view last
            // served as the add tile.
            appIcon = packageManager.getApplicationIcon(data.applicationInfo);
            strAppName = packageManager.getApplicationLabel(data.applicationInfo).toString();

            holder.appName.setVisibility(View.VISIBLE);
        }

        holder.appIcon.setImageDrawable(appIcon);
        holder.appName.setText(strAppName);

        return convertView;
    }

    /**
     * Only signals a change; the list object itself stays the same.
     */
    public void dataChange() {
        this.notifyDataSetChanged();
    }

    public void setDataList(ArrayList<PackageInfo> dataList) {
        this.dataList = dataList;
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        public ImageView appIcon;
        public TextView appName;
    }
}
