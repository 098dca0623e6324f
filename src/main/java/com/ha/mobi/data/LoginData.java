/*
 * Maps a login response Bundle onto plain fields and saves the user's data after login.
 * storeUserData parses the Bundle with valueOf and hands the result to MobiUtil.initLoginData. It
 * then stores the user id under "id", blanks the referrer preference, and stores the coupon alert
 * time only when one was sent.
 */
package com.ha.mobi.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.mobi.util.CouponAlertUtil;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.BundleUtil;
import com.ha.util.PreferenceUtil;

public class LoginData {

    public String userId;
    public String phoneNum;
    public String gcmId;
    public String userIdx;
    public String usernick;
    public String couponAlertTime;
    public String restrictsDate;

    public boolean join = false;
    public boolean phoneAuth;
    public boolean isRestricts;
    public boolean autoReserve;

    public boolean result;
    public int resultCode;
    public String msg;

    public static void storeUserData(Context context, Bundle data) {
        LoginData loginData = LoginData.valueOf(data);

        MobiUtil.initLoginData(loginData);

        PreferenceUtil.with(context).put("id", loginData.userId);
        PreferenceUtil.with(context).put(PreferenceUtil.PREF_REFERRER, "");

        if (!TextUtils.isEmpty(loginData.couponAlertTime)) {
            CouponAlertUtil.storeAlertTime(context, loginData.couponAlertTime);
        }
    }

    /**
     * A null Bundle yields an object with default values. Strings missing from the Bundle stay
     * null, while BundleUtil supplies 0 or false for missing numbers and flags. The Bundle keys
     * differ from the field names, for example hpno for phoneNum and restricts for restrictsDate.
     */
    public static LoginData valueOf(Bundle b) {
        LoginData ld = new LoginData();

        if (b == null) {
            return ld;
        }

        ld.msg = b.getString("msg");
        ld.userId = b.getString("userid");
        ld.phoneNum = b.getString("hpno");
        ld.gcmId = b.getString("gcmid");
        ld.userIdx = b.getString("idx");
        ld.usernick = b.getString("usernick");
        ld.couponAlertTime = b.getString("coupon_alert_time");
        ld.restrictsDate = b.getString("restricts");

        ld.resultCode = BundleUtil.getInt(b, "result_code", 0);
        ld.result = BundleUtil.getBoolean(b, "result", false);
        ld.join = BundleUtil.getBoolean(b, "join", false);
        ld.phoneAuth = BundleUtil.getBoolean(b, "hpno_auth", false);
        ld.isRestricts = BundleUtil.getBoolean(b, "isRestricts", false);
        ld.autoReserve = BundleUtil.getBoolean(b, "auto_reserve", false);

        return ld;
    }

}
