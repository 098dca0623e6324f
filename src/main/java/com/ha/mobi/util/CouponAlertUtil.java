package com.ha.mobi.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ha.mobi.AppConfig;
import com.ha.util.DateUtil;
import com.ha.util.HaUtil;
import com.ha.util.PreferenceUtil;

import java.util.Date;

/**
 * The daily coupon alert: the time the server gives at login, and the alarm set for it. The alarm
 * sends ACTION_COUPON_ALERT to the app; its receiver shows the alert.
 */
public class CouponAlertUtil {

    public static final String ACTION_COUPON_ALERT = "com.ha.mobi.action.COUPON_ALERT";

    /**
     * @param couponAlertTime HH:mm:ss, or a full yyyy-MM-dd HH:mm:ss
     */
    public static void storeAlertTime(Context context, String couponAlertTime) {
        PreferenceUtil.with(context).put(AppConfig.PREF_COUPON_ALERT_TIME, couponAlertTime);
    }

    /**
     * Sets the alarm for the stored time (the next one to come); nothing when the alert is off or
     * no time is stored.
     */
    public static void setCouponAlertAlarm(Context context) {
        PreferenceUtil pref = PreferenceUtil.with(context);
        String time = pref.get(AppConfig.PREF_COUPON_ALERT_TIME, "");
        // The alert is on by default. An empty time means the server has given none yet, so no
        // alarm is set.
        if (!pref.get(AppConfig.PREF_COUPON_ALERT_ENABLE, true) || TextUtils.isEmpty(time)) return;
        // A bare time has no date dash and is taken as today's. For example, "09:30:00" becomes
        // "<today's yyyy-MM-dd> 09:30:00".
        if (!time.contains("-")) {
            time = DateUtil.toString(new Date(), "yyyy-MM-dd") + " " + time;
        }
        // setPackage keeps the broadcast inside this app, so only its own receiver gets it.
        Intent intent = new Intent(ACTION_COUPON_ALERT).setPackage(context.getPackageName());
        HaUtil.setAlarm(context, intent, HaUtil.INTENT_TYPE_RECEIVER, time);
    }
}
