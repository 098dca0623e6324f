package com.ha.mobi.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.data.MultiSelectData;

import java.util.ArrayList;

/**
 * Rows of installed apps, each with its icon, label and a check box for choosing favourites. The
 * list is wrapped, not copied, so the caller fills it in place.
 */
public class SelectAppAdapter extends BaseAdapter {

    private Context mContext;
    private PackageManager packageManager;
    private ArrayList<MultiSelectData<PackageInfo>> dataList;

    public SelectAppAdapter(Context context, PackageManager packageManager, ArrayList<MultiSelectData<PackageInfo>> list) {
        mContext = context;
        this.packageManager = packageManager;
        dataList = list;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public MultiSelectData<PackageInfo> getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_app, parent, false);
            holder = new ViewHolder();
            holder.appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
            holder.appName = (TextView) convertView.findViewById(R.id.appName);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MultiSelectData<PackageInfo> data = dataList.get(position);
        // Icon and label are fetched from the package manager on every bind, on the thread that
        // calls getView.
        holder.appIcon.setImageDrawable(packageManager.getApplicationIcon(data.object.applicationInfo));
        holder.appName.setText(packageManager.getApplicationLabel(data.object.applicationInfo));
        // Set on every bind so a recycled row does not keep the previous app's check.
        holder.checkBox.setChecked(data.checked);

        return convertView;
    }

    /** A tap on a row flips its check. */
    public void setCheckedPosition(int position) {
        // position indexes dataList directly, so a list with header views has to subtract them
        // first.
        MultiSelectData<PackageInfo> data = dataList.get(position);
        data.checked = !data.checked;
        notifyDataSetChanged();
    }

    public ArrayList<PackageInfo> getCheckedItemList() {
        // The result keeps list order. With nothing checked it is empty, never null.
        ArrayList<PackageInfo> checked = new ArrayList<>();
        for (MultiSelectData<PackageInfo> data : dataList) {
            if (data.checked)
                checked.add(data.object);
        }
        return checked;
    }

    static class ViewHolder {
        ImageView appIcon;
        TextView appName;
        CheckBox checkBox;
    }
}
