/*
 * Sends chat requests, mostly keyed by MobiApplication.USER_ID. getLastChattingTargerUserid is the
 * exception and takes the user id as an argument. Replies are parsed into ChattingData or Bundle,
 * returned raw, or reduced to a boolean by isNowChatting.
 */
package com.ha.mobi.db;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.data.ChattingData;
import com.ha.util.BundleUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ChattingDB extends DBManager {
    public ChattingDB(Context con) {
        super(con);
    }

    public ChattingData loadChatting(String target_userid) {
        HashMap<String, Object> p = new HashMap<String, Object>();

        p.put("load", "CHATTING");
        p.put("userid", MobiApplication.USER_ID);
        p.put("target_userid", target_userid);

        // Calls toString on every value in the map, so USER_ID and target_userid must be non-null
        // here.
        for (String key : p.keySet())
            Log.e("test", key + " : " + p.get(key).toString());

        Log.e("test", send(p, true));
        return ChattingData.valueOf(send(p, false));
    }

    public ArrayList<ChattingData> loadMyChattingDataList(String type) {
        HashMap<String, Object> p = new HashMap<String, Object>();

        p.put("load", "MY_CHATTING_DATA");
        p.put("userid", MobiApplication.USER_ID);
        p.put("type", type);

        return ChattingData.listOf(send(p, false));
    }

    public Bundle checkChatting(String target_userid, String target_usernick, String bcode, String bbs_idx, String comment_idx) {
        HashMap<String, Object> p = new HashMap<String, Object>();

        /*
        userid
         target_userid
          target_usernick
          bcode
           bbs_idx
            comment_idx
         */

        p.put("check", "CHATTING");
        p.put("userid", MobiApplication.USER_ID);
        p.put("target_userid", target_userid);
        p.put("target_usernick", target_usernick);

        // bcode, bbs_idx and comment_idx are each added only when non-empty. A chat started
        // outside a post therefore sends only the two users and the target nick.
        if (!TextUtils.isEmpty(bcode))
            p.put("bcode", bcode);

        if (!TextUtils.isEmpty(bbs_idx))
            p.put("bbs_idx", bbs_idx);

        if (!TextUtils.isEmpty(comment_idx))
            p.put("comment_idx", comment_idx);

        return BundleUtil.valueOf(send(p, true));
    }

    public Bundle checkChattingOK(String target_userid) {
        HashMap<String, Object> p = new HashMap<String, Object>();

        p.put("check", "CHATTING_OK");
        p.put("userid", MobiApplication.USER_ID);
        p.put("target_userid", target_userid);

        return BundleUtil.valueOf(send(p, true));
    }

    /**
     * Uses the userid argument instead of MobiApplication.USER_ID and returns the reply string
     * unparsed.
     */
    public String getLastChattingTargerUserid(String userid) {
        HashMap<String, Object> p = new HashMap<String, Object>();

        p.put("get", "CHATTING_LAST_USER");
        p.put("userid", userid);

        return send(p, false);
    }

    /**
     * state is sent exactly as given. getChattingEnable below reads the value back through the
     * same CHATTING_ENABLE target.
     */
    public Bundle setChattingEnable(String state) {
        HashMap<String, Object> p = new HashMap<String, Object>();

        p.put("set", "CHATTING_ENABLE");
        p.put("userid", MobiApplication.USER_ID);
        p.put("state", state);

        return BundleUtil.valueOf(send(p, false));
    }

    public Bundle getChattingEnable() {
        HashMap<String, Object> p = new HashMap<String, Object>();

        p.put("get", "CHATTING_ENABLE");
        p.put("userid", MobiApplication.USER_ID);

        return BundleUtil.valueOf(send(p, false));
    }

    /**
     * Unblocks by target user id, whereas blockChattingUser below blocks by nickname.
     */
    public Bundle unblockChattingUser(String target_userid) {
        HashMap<String, Object> p = new HashMap<String, Object>();

        p.put("unblock", "CHATTING_USER");
        p.put("userid", MobiApplication.USER_ID);
        p.put("target_userid", target_userid);

        return BundleUtil.valueOf(send(p, false));
    }

    /**
     * The reply is not parsed. Any non-empty string gives true, and a null or empty reply gives
     * false.
     */
    public boolean isNowChatting() {
        HashMap<String, Object> p = new HashMap<String, Object>();

        p.put("check", "NOW_CHATTING");
        p.put("userid", MobiApplication.USER_ID);

        return !TextUtils.isEmpty(send(p, false));
    }

    /**
     * The blocked user is named by nickname, sent under target_usernick.
     */
    public Bundle blockChattingUser(String usernick) {
        HashMap<String, Object> p = new HashMap<String, Object>();

        p.put("block", "CHATTING_USER");
        p.put("userid", MobiApplication.USER_ID);
        p.put("target_usernick", usernick);

        return BundleUtil.valueOf(send(p, true));
    }

    // 차단된 유저 확인
    public Bundle checkChattingBlock(String target_userid) {
        // Checks block state by target user id, which matches the key that unblockChattingUser
        // uses.
        HashMap<String, Object> p = new HashMap<String, Object>();

        p.put("check", "CHATTING_BLOCK");
        p.put("userid", MobiApplication.USER_ID);
        p.put("target_userid", target_userid);

        Log.e("test userid", MobiApplication.USER_ID + "    :     " + target_userid);
        Log.e("test userid", send(p, true).toString());
        return BundleUtil.valueOf(send(p, true));
    }
}
