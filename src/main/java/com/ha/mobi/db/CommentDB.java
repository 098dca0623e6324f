/*
 * Sends comment requests for board posts and coupon-share replies. Boolean flags are encoded as
 * "1" or "0". Replies are parsed into CommentData lists or Bundles through BundleUtil.
 */
package com.ha.mobi.db;

import android.content.Context;
import android.os.Bundle;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.data.CommentData;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.BundleUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentDB extends DBManager {

    public CommentDB(Context con) {
        super(con);
    }

    /**
     * parentIdx is the post index and is sent as bbs_idx. The app version from MobiUtil and the
     * current user id are sent with it.
     */
    public ArrayList<CommentData> getCommentList(String parentIdx, String bcode) {

        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("load", "COMMENT");
        p.put("app_version", MobiUtil.getAppVersion(getContext()));
        p.put("bcode", bcode);
        p.put("userid", MobiApplication.USER_ID);
        p.put("bbs_idx", parentIdx);
        return CommentData.listOf(send(p, true));
    }

    /**
     * Loads coupon-share replies through the BBS_COUPON_SHARE_REPLY target, the name BoardDB uses
     * when writing them.
     */
    public ArrayList<CommentData> loadComment(String idx) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("load", "BBS_COUPON_SHARE_REPLY");
        p.put("idx", idx);

        return CommentData.listOf(send(p, false));
    }

    public Bundle writeComment(String userNick, String bcode, String bbsIdx, String contents, boolean lockState, String parentIdx) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("write", "COMMENT");
        p.put("bcode", bcode);
        p.put("bbs_idx", bbsIdx);
        p.put("usernick", userNick);
        p.put("contents", contents);
        p.put("lock_state", lockState ? "1" : "0");
        p.put("parent_idx", parentIdx);

        return BundleUtil.valueOf(send(p, true));
    }
    
    /**
     * When del is true, the comment is removed through the modify action. deleteComment below uses
     * the delete action instead.
     */
    public Bundle modifyComment(String bcode, String idx, String contents, boolean lockState, boolean del) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("modify", "COMMENT");
        p.put("bcode", bcode);
        p.put("idx", idx);
        p.put("contents", contents);
        p.put("lock_state", lockState ? "1" : "0");
        p.put("del", del ? "1" : "0");

        return BundleUtil.valueOf(send(p, true));
    }

    public Bundle deleteComment(String bcode, String idx) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("delete", "COMMENT");
        p.put("bcode", bcode);
        p.put("idx", idx);

        return BundleUtil.valueOf(send(p, true));
    }
}
