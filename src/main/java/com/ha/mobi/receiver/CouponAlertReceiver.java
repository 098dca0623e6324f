package com.ha.mobi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ha.mobi.activity.CouponAlertActivity;
import com.ha.mobi.data.CouponAlertData;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;

/**
 * The coupon alert's alarm (CouponAlertUtil.ACTION_COUPON_ALERT): loads today's alert and shows
 * it, unless one is already open.
 */
public class CouponAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // An alert already on screen is left as it is, and this alarm shows nothing.
        if (CouponAlertActivity.isCreated()) return;
        // goAsync keeps the broadcast alive while the database is read off the main thread, until
        // pending.finish().
        final PendingResult pending = goAsync();
        MobiUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                CouponAlertData data = new PublicDB(context).getCouponAlert();
                // An empty game list means there is no alert for today.
                if (data.gameDataList.size() > 0) CouponAlertActivity.start(context, data);
                pending.finish();
            }
        });
    }
}
