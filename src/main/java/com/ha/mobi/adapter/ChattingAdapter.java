/*
 * Renders chat messages in a list, reusing row views through a ChattingViewHolder stored in each
 * row's tag. getView switches on the message type: type 1 shows only the info line with the
 * message text, type 2 shows only the date bar, and any other type shows a message bubble. Bubble
 * rows are laid out by setChattingLayout, which mirrors the row depending on whether the sender id
 * equals MobiApplication.USER_ID. mDataList is the list object passed to the constructor, not a
 * copy.
 */
package com.ha.mobi.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.data.ChattingMessageData;

import java.util.ArrayList;

public class ChattingAdapter extends BaseAdapter {
  protected Context mContext = null;
  public ArrayList<ChattingMessageData> mDataList = new ArrayList<>();
  private View.OnClickListener mOnClickListener = null;
  /**
   * Reassigned on every getView call to the holder of the row being bound; it does not belong to
   * any one row.
   */
  private ChattingViewHolder holder;

  public ChattingAdapter(Context context, ArrayList<ChattingMessageData> list) {
    mContext = context;
    mDataList = list;
  }

  @Override
  public int getCount() {
    return mDataList.size();
  }

  @Override
  public Object getItem(int position) {
    return mDataList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids are not stable when messages are inserted or removed.
    return position;
  }

  @SuppressLint("NewApi")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final ChattingMessageData data = mDataList.get(position);
    // New rows are inflated and their views looked up once; recycled rows get their holder back
    // from the tag.
    if (convertView == null) {
      LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = vi.inflate(R.layout.item_chatting, null);
      holder = new ChattingViewHolder();
      holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
      holder.usernickLayer = (LinearLayout) convertView.findViewById(R.id.usernickLayer);
      holder.icon = (ImageView) convertView.findViewById(R.id.icon);
      holder.contents = (TextView) convertView.findViewById(R.id.contents);
      holder.usernick = (TextView) convertView.findViewById(R.id.nickname);
      holder.regdate = (TextView) convertView.findViewById(R.id.regDate);
      holder.info = (TextView) convertView.findViewById(R.id.info);
      holder.dateLayer = convertView.findViewById(R.id.dateLayer);
      holder.date = (TextView) convertView.findViewById(R.id.date);
      convertView.setTag(holder);
    } else {
      holder = (ChattingViewHolder) convertView.getTag();
    }

    // 메시지 종류 체크
    if (data.type == 1) { // 입출입
      // Each branch sets the visibility of all three sections, because a recycled row may still
      // show the layout of another message type.
      holder.root.setVisibility(View.GONE);
      holder.dateLayer.setVisibility(View.GONE);
      holder.info.setVisibility(View.VISIBLE);
      holder.info.setText(data.contents);
    } else if (data.type == 2) { // 날짜
      holder.root.setVisibility(View.GONE);
      holder.info.setVisibility(View.GONE);
      holder.dateLayer.setVisibility(View.VISIBLE);
    } else {
      holder.root.setVisibility(View.VISIBLE);
      holder.info.setVisibility(View.GONE);
      holder.dateLayer.setVisibility(View.GONE);
      holder.contents.setText(data.contents);

      final TextView contents = holder.contents;
      // Long-pressing a bubble copies its text to the clipboard. Returning false leaves the long
      // click unconsumed.
      holder.contents.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // Versions 11 and below only get a toast saying copying is not possible.
          if (android.os.Build.VERSION.SDK_INT > 11) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(contents.getText().toString());
            Toast.makeText(mContext, "복사되었습니다.", Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(mContext, "안드로이드 버전이 낮아 복사가 불가능합니다.", Toast.LENGTH_SHORT).show();
          }
          return false;
        }
      });

      holder.usernick.setText(data.usernick);
      holder.regdate.setText(data.regdate);
      boolean isMe = MobiApplication.USER_ID.equals(data.userid);
      setChattingLayout(holder, isMe);
    }
    return convertView;
  }

  /**
   * Both branches set gravity, icon and nickname visibility, margins, bubble background and date
   * position, since a recycled row may have been laid out for the other side. The 10dp margin is
   * converted by screen density, for example 20px at density 2.0.
   */
  private void setChattingLayout(ChattingViewHolder holder, boolean isMe) {
    DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

    Rect nickBound = new Rect();
    holder.regdate.getPaint().getTextBounds(holder.regdate.getText().toString(), 0, holder.regdate.getText().toString().length(), nickBound);
    nickBound.width();

    ViewGroup vg = (ViewGroup) holder.regdate.getParent();

    if (isMe) {
      holder.root.setGravity(Gravity.RIGHT);
      holder.icon.setVisibility(View.GONE);
      holder.usernickLayer.setVisibility(View.GONE);
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.contents.getLayoutParams();
      lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
      lp.rightMargin = 0;
      holder.contents.setLayoutParams(lp);
      holder.contents.setBackgroundResource(R.drawable.chatting_yellow_bubble);
      // Removing and re-adding at index 0 puts the time before the bubble for one's own messages;
      // the other branch appends it after the bubble. Removing first is required because a view
      // that already has a parent cannot be added again.
      vg.removeView(holder.regdate);
      vg.addView(holder.regdate, 0);

    } else {
      holder.root.setGravity(Gravity.LEFT);
      holder.icon.setVisibility(View.VISIBLE);
      holder.usernickLayer.setVisibility(View.VISIBLE);
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.contents.getLayoutParams();
      lp.leftMargin = 0;
      lp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
      holder.contents.setLayoutParams(lp);
      holder.contents.setBackgroundResource(R.drawable.chatting_white_bubble);
      vg.removeView(holder.regdate);
      vg.addView(holder.regdate);
    }
  }

  class ChattingViewHolder {
    public RelativeLayout root;
    public ImageView icon;
    public LinearLayout usernickLayer;
    public TextView contents;
    public TextView usernick;
    public TextView regdate;
    public TextView info;
    public View dateLayer;
    public TextView date;
  }
}
