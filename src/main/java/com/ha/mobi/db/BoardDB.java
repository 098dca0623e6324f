/*
 * Wraps the board and coupon-share requests. Each method fills a fresh HashMap whose first entry
 * pairs an action word (write, modify, load, get, delete, insert) with a target name, then adds
 * its fields and passes the map to the inherited send. Replies are turned into a Bundle through
 * BundleUtil or into BoardData through listOf or valueOf; a few are returned as raw strings. No
 * state is kept between calls. The current user comes from MobiApplication.USER_ID or from
 * MobiUtil.getUserId.
 */
package com.ha.mobi.db;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.mobi.AppConfig;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.data.BoardData;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.BundleUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class BoardDB extends DBManager {
    private static final String TAG = BoardDB.class.getSimpleName();
    private static final boolean DEBUG = AppConfig.DEBUG;

    public BoardDB(Context con) {
        super(con);
    }

    /**
     * The image list goes into the map as the ArrayList object itself, not as a joined string.
     * When imgs is null the "images" key is left out rather than sent empty.
     */
    public Bundle writeBoard(String userNick, String bcode, String subject, String contents, ArrayList<String> imgs) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("write", "BOARD");
        p.put("bcode", bcode);
        p.put("usernick", userNick);
        p.put("subject", subject);
        p.put("contents", contents);

        if (imgs != null)
            p.put("images", imgs);

        return BundleUtil.valueOf(send(p, true));
    }

    /**
     * Takes the same fields as writeBoard, except that the post is picked by idx instead of by
     * author nick. A null imgs again leaves out the "images" key.
     */
    public Bundle modifyBoard(String bcode, String idx, String subject, String contents, ArrayList<String> imgs) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("modify", "BOARD");
        p.put("bcode", bcode);
        p.put("idx", idx);
        p.put("subject", subject);
        p.put("contents", contents);

        if (imgs != null)
            p.put("images", imgs);

        return BundleUtil.valueOf(send(p, true));
    }

    public Bundle writeCouponShare(String userNick, String subject, String type, String coupon, String contents, String gcmId) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("insert", "BBS_COUPON_SHARE");
        p.put("usernick", userNick);
        p.put("subject", subject);
        p.put("type", type);
        p.put("coupon", coupon);
        p.put("contents", contents);
        p.put("gcmid", gcmId);
        return BundleUtil.valueOf(send(p, true));
    }

    public Bundle modifyCouponShare(String idx, String subject, String coupon, String contents) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("modify", "BBS_COUPON_SHARE");
        p.put("idx", idx);
        p.put("subject", subject);
        p.put("coupon", coupon);
        p.put("contents", contents);

        return BundleUtil.valueOf(send(p, true));
    }

    public Bundle deleteCouponShare(String idx) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("delete", "BBS_COUPON_SHARE");
        p.put("idx", idx);

        return BundleUtil.valueOf(send(p, false));
    }

    /**
     * parentIdx is put in as given, even when null. A top-level reply and a nested reply differ
     * only in this field.
     */
    public Bundle writeCouponShareComment(String bbsIdx, String userNick, String contents, String lockState, String gcmId, String parentIdx) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("insert", "BBS_COUPON_SHARE_REPLY");
        p.put("bbs_idx", bbsIdx);
        p.put("usernick", userNick);
        p.put("contents", contents);
        p.put("lock_state", lockState);
        p.put("gcmid", gcmId);
        p.put("parent_idx", parentIdx);
        return BundleUtil.valueOf(send(p, true));
    }

    /**
     * Returns the raw reply string instead of a Bundle, unlike writeCouponShareComment above.
     */
    public String modifyCouponShareComment(String idx, String contents, String lockState) {
        // idx, contents, lock_state
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("modify", "BBS_COUPON_SHARE_REPLY");
        p.put("idx", idx);
        p.put("contents", contents);
        p.put("lock_state", lockState);

        return send(p, true);
    }

    /**
     * Sends a modify action, not a delete, with del set to "1". deleteCouponShareComment below
     * sends the delete action for the same target.
     */
    public String modifyDeleteCouponShareComment(String idx) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("modify", "BBS_COUPON_SHARE_REPLY");
        p.put("idx", idx);
        p.put("del","1");

        return send(p, false);
    }

    public String deleteCouponShareComment(String idx) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("delete", "BBS_COUPON_SHARE_REPLY");
        p.put("idx", idx);
        return send(p, false);
    }

    /**
     * Reuses the modify action on BBS_COUPON_SHARE, with type fixed to "0" and with the viewer id
     * and the approved reply index added.
     */
    public String approve(String idx, String viewId, String viewReplyIdx) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("modify" , "BBS_COUPON_SHARE");
        p.put("idx", idx);
        p.put("type", "0");
        p.put("viewid", viewId);
        p.put("view_reply_idx", viewReplyIdx);

        return send(p, false);
    }

    /**
     * page goes into the map as an Integer, while type is made a String by concatenation, so type
     * 2 is sent as "2".
     */
    public ArrayList<BoardData> getMyShareList(int type, int page, String search) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("load", "MYLIST");
        p.put("page", page);
        p.put("type", type + "");
        p.put("search", search);

        return BoardData.listOf(send(p, true));
    }

    public ArrayList<BoardData> getMyBoardList(String bcode, int page, String search) {
        return getBoardList(bcode, page, search, true);
    }

    public ArrayList<BoardData> getBoardList(String bcode, int page, String search) {
        return getBoardList(bcode, page, search, false);
    }

    /**
     * myBoard is encoded as "1" or "0". The two three-argument overloads above differ only in the
     * value they pass for this flag.
     */
    public ArrayList<BoardData> getBoardList(String bcode, int page, String search, boolean myBoard) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("load", "BOARD");
        p.put("bcode", bcode);
        p.put("search", search);
        p.put("page", page);
        p.put("my_board", myBoard ? "1" : "0");
        return BoardData.listOf(send(p, true));
    }

    public BoardData getBoard(String bcode, String idx) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("get", "BOARD");
        p.put("userid", MobiApplication.USER_ID);
        p.put("idx", idx);
        p.put("bcode", bcode);
        return BoardData.valueOf(send(p, true));
    }

    public Bundle deleteBoard(String bcode, String idx) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("delete", "BOARD");
        p.put("bcode", bcode);
        p.put("idx", idx);
        p.put("userid", MobiApplication.USER_ID);
        return BundleUtil.valueOf(send(p, true));
    }

    /**
     * Asks for one idx but parses the reply with BoardData.listOf, so the caller receives a list.
     */
    public ArrayList<BoardData> getShare(String idx) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("get", "BBS_COUPON_SHARE");
        p.put("idx", idx);
        return BoardData.listOf(send(p, false));
    }

    /**
     * Unlike getMyShareList, page is turned into a String here, so page 3 is sent as "3".
     */
    public ArrayList<BoardData> getShareList(int type, int page, String search) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("load", "BBS_COUPON_SHARE");

        p.put("type", type + "");
        p.put("page", page + "");
        p.put("search", search);
        return BoardData.listOf(send(p, false));
    }

    public String insertPolice(String target_user_id, int bbs_idx, String bbs_type, String state, String type, String contents) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("insert", "POLICE");

        // request_user_id is added only when a non-empty id is stored; otherwise the key is
        // absent. bbs_idx is sent as a String, so 12 becomes "12".
        String id = MobiUtil.getUserId(getContext());
        if (!TextUtils.isEmpty(id))
            p.put("request_user_id", id);
        p.put("target_user_id", target_user_id);
        p.put("bbs_idx", bbs_idx+"");
        p.put("bbs_type", bbs_type);
        p.put("state",state);
        p.put("type", type);
        p.put("contents", contents);
        return send(p, true);
    }
}
