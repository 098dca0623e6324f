/*
 * Stores chat messages in the local mobi_chatting table and reads them back. Each message field
 * maps to a column of the same name, except regdate, which is stored under reg_date.
 * insertChatting writes one row, loadChatting rebuilds every stored row in the order the select
 * returns them, and delete clears the table.
 */
package com.ha.mobi.db;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.mobi.data.ChattingMessageData;
import com.ha.sqlite.SQLiteHelper;
import com.ha.util.BundleUtil;

import java.util.ArrayList;

public class LocalChattingDB {

    private Context mContext;

    private LocalChattingDB(Context context) {
        mContext = context;
    }

    public static LocalChattingDB with(Context context) {
        return new LocalChattingDB(context);
    }

    /**
     * A null message or one without a userid is dropped silently, so every row written here has a
     * userid.
     */
    public void insertChatting(ChattingMessageData chattingMessageData) {
        if (chattingMessageData == null) return;
        if (TextUtils.isEmpty(chattingMessageData.userid)) return;

        ContentValues contentValues = new ContentValues();
        contentValues.put("userid", chattingMessageData.userid);
        contentValues.put("usernick", chattingMessageData.usernick);
        contentValues.put("contents", chattingMessageData.contents);
        contentValues.put("type", chattingMessageData.type);
        contentValues.put("reg_date", chattingMessageData.regdate);

        SQLiteHelper.getInstance(mContext).insert("mobi_chatting", contentValues);
    }

    /**
     * Builds a new ChattingMessageData from each row's Bundle. The type is read through
     * BundleUtil.getInt with a default of 0.
     */
    public ArrayList<ChattingMessageData> loadChatting() {
        ArrayList<Bundle> dataList = SQLiteHelper.getInstance(mContext).select("mobi_chatting");
        ArrayList<ChattingMessageData> chatList = new ArrayList<>();

        for (Bundle data : dataList) {
            ChattingMessageData chattingMessageData = new ChattingMessageData();
            chattingMessageData.userid = data.getString("userid");
            chattingMessageData.usernick = data.getString("usernick");
            chattingMessageData.contents = data.getString("contents");
            chattingMessageData.type = BundleUtil.getInt(data, "type", 0);
            chattingMessageData.regdate = data.getString("reg_date");

            chatList.add(chattingMessageData);
        }

        return chatList;
    }

    /**
     * Passes only the table name, with no condition, to SQLiteHelper.delete.
     */
    public void delete() {
        SQLiteHelper.getInstance(mContext).delete("mobi_chatting");
    }

}
