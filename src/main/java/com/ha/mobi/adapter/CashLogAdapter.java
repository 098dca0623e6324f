package com.ha.mobi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.data.CashLogData;
import com.ha.util.TextUtil;
import com.ha.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Rows of the cash (point) log: entry name, sub text, date and points. The list is wrapped, not
 * copied, so the caller fills it in place and calls notifyDataSetChanged.
 */
public class CashLogAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CashLogData> dataList;
    /**
     * Formats in the device's default locale and time zone. The one instance is used only from
     * getView.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    public CashLogAdapter(Context context, ArrayList<CashLogData> list) {
        mContext = context;
        dataList = list;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public CashLogData getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder lookups run once per inflated row. Recycled rows reuse them through the
            // tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cash_log, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.subText = (TextView) convertView.findViewById(R.id.subText);
            holder.regDate = (TextView) convertView.findViewById(R.id.regDate);
            holder.point = (TextView) convertView.findViewById(R.id.point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CashLogData data = dataList.get(position);
        holder.name.setText(data.name);
        // Visibility is set on every bind, both ways, because a recycled row may still carry the
        // previous item's state.
        holder.subText.setVisibility(TextUtils.isEmpty(data.subText) ? View.GONE : View.VISIBLE);
        holder.subText.setText(ViewUtil.fromHtml(data.subText));
        // A null date clears the field so a recycled row does not keep its old date.
        holder.regDate.setText(data.regDate == null ? "" : dateFormat.format(data.regDate));
        // The server's point text wins; without one the bare amount is shown.
        if (TextUtils.isEmpty(data.pointText))
            holder.point.setText(TextUtil.numberFormat(data.point) + "P");
        else
            holder.point.setText(ViewUtil.fromHtml(data.pointText));

        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView subText;
        TextView regDate;
        TextView point;
    }
}
