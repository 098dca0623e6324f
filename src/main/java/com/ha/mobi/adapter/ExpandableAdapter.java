package com.ha.mobi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.data.NoticeData;

import java.util.ArrayList;

/**
 * Notices as an expandable list: a group row shows a notice's subject and date, its one child the
 * contents. The group background follows NoticeData.onoff (open or closed).
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<NoticeData> dataList;

    public ExpandableAdapter(Context context, ArrayList<NoticeData> list) {
        mContext = context;
        dataList = list;
    }

    /**
     * Called from the group click, before the list opens or closes that group, so the flag flips
     * with it.
     */
    public void setParentBgOnoff(int groupPosition) {
        NoticeData data = getGroup(groupPosition);
        // The flag lives on the notice itself, so it survives view recycling and follows the data
        // if the list is reordered.
        data.onoff = !data.onoff;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return dataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every notice has exactly one child row, even one with empty contents.
        return 1;
    }

    @Override
    public NoticeData getGroup(int groupPosition) {
        return dataList.get(groupPosition);
    }

    @Override
    public NoticeData getChild(int groupPosition, int childPosition) {
        // The child is the group's own notice. Only its contents are shown in the child row.
        return dataList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group this is always 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are not kept across changes to the list.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        NoticeData data = getGroup(groupPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_group, parent, false);
        }
        // Background, subject and date are set on every bind so a recycled group row shows only
        // this notice.
        convertView.findViewById(R.id.background).setBackgroundResource(data.onoff ? R.drawable.notice_group_on : R.drawable.notice_group_off);
        ((TextView) convertView.findViewById(R.id.subject)).setText(data.subject);
        ((TextView) convertView.findViewById(R.id.regDate)).setText(data.reg_dat);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_child, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.contents)).setText(getChild(groupPosition, childPosition).contents);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Taps on child rows are not reported as child selections.
        return false;
    }
}
