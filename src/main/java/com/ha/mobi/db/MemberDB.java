/*
 * Sends member account requests to the server through the send method inherited from DBManager:
 * login, joining, leaving, admin lookup, nickname changes and device-token registration. Each
 * method fills a map with an action key, such as try=LOGIN or update=USERNICK, plus its fields.
 * Most methods turn the response string into a Bundle with BundleUtil.valueOf. Calls that carry
 * the current user read MobiApplication.USER_ID, so they depend on it having been set.
 */
package com.ha.mobi.db;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.util.MobiUtil;
import com.ha.social.SocialLoginManager;
import com.ha.util.BundleUtil;
import com.ha.util.HaLog;
import com.ha.util.PreferenceUtil;

import java.util.HashMap;

public class MemberDB extends DBManager {

    public MemberDB(Context context) {
        super(context);
    }

    /**
     * Sends the given token under gcmid with update=GCMID; the response is discarded.
     */
    public void updateGCMId(String gcmId) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("update", "GCMID");
        param.put("gcmid", gcmId);
        send(param, false);
    }

    public Bundle login(String userId) {
        return login(userId, null, null);
    }

    /**
     * socialType and email are optional. sns_type is sent only for a non-null type, and email only
     * when non-empty, after MobiUtil.encrypt. The referrer saved in preferences is attached when
     * present.
     */
    public Bundle login(String userId, String email, SocialLoginManager.SocialType socialType) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("try", "LOGIN");
        param.put("userid", userId);
        if (socialType != null) {
            param.put("sns_type", socialType.toString());
        }

        if (!TextUtils.isEmpty(email)) {
            param.put("email", MobiUtil.encrypt(email));
        }

        String referrer = PreferenceUtil.with(getContext()).get(PreferenceUtil.PREF_REFERRER);
        if (!TextUtils.isEmpty(referrer)) {
            param.put("referrer", referrer);
        }

        String response = send(param, false);
        // Logs the server URL and the raw response before the response is parsed.
        HaLog.d(getServerUrl());
        HaLog.d(response);

        return BundleUtil.valueOf(response);
    }

    /**
     * Uses the same try=LOGIN action as login, with join=1 added. Here only a null email, userId
     * or hpno is left out, so an empty email is still encrypted and sent. The three boolean flags
     * are sent as "1" or "0".
     */
    public Bundle join(SocialLoginManager.SocialType socialType, String email, String userId, String hpno, boolean secure, boolean policy1, boolean policy2) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("try", "LOGIN");
        if (socialType != null) {
            param.put("sns_type", socialType.toString());
        }
        if (email != null) {
            param.put("email", MobiUtil.encrypt(email));
        }
        if (userId != null) {
            param.put("userid", userId);
        }
        if (hpno != null) {
            param.put("hpno", MobiUtil.encrypt(hpno));
        }
        param.put("secure", (secure ? "1" : "0"));
        param.put("policy1", (policy1 ? "1" : "0"));
        param.put("policy2", (policy2 ? "1" : "0"));
        param.put("join", "1");

        String referrer = PreferenceUtil.with(getContext()).get(PreferenceUtil.PREF_REFERRER);
        if (!TextUtils.isEmpty(referrer)) {
            param.put("referrer", referrer);
        }
        String response = send(param, true);
        return BundleUtil.valueOf(response);
    }

    /**
     * Sends the current user id and the given reason as confirm, and returns the raw response
     * string.
     */
    public String signOut(String reason) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("load", "OUT");
        param.put("userid", MobiApplication.USER_ID);
        param.put("confirm", reason);
        return send(param, true);
    }

    public String getAdmin() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("load", "ADMIN");
        return send(param, false);
    }

    public Bundle setUserNick(String nickName) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("update", "USERNICK");
        param.put("userid", MobiApplication.USER_ID);
        param.put("usernick", nickName);
        return BundleUtil.valueOf(send(param, true));
    }

    public Bundle getUseridByUserNick(String userNick, String todo) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("get", "USER_ID");
        param.put("usernick", userNick);
        param.put("where", todo);
        return BundleUtil.valueOf(send(param, true));
    }
}
