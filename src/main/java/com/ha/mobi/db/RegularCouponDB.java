/*
 * Fetches regular coupons from the server with load=REGULAR, either as a list (optionally only the
 * user's own coupons) or as one entry by idx. getCoupon requests a single coupon.
 */
package com.ha.mobi.db;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.mobi.data.RegularData;
import com.ha.util.BundleUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class RegularCouponDB extends DBManager {

    public RegularCouponDB(Context context) {
        super(context);
    }

    public ArrayList<RegularData> load() {
        return load(false);
    }

    /**
     * my_coupon=1 is added only when myCoupon is true; the no-argument load passes false.
     */
    public ArrayList<RegularData> load(boolean myCoupon) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("load", "REGULAR");
        if (myCoupon) {
            param.put("my_coupon", "1");
        }
        return RegularData.listOf(send(param, false));
    }

    /**
     * An empty idx returns null without a request. Otherwise the single reply is parsed with
     * RegularData.valueOf.
     */
    public RegularData load(String idx) {
        if (TextUtils.isEmpty(idx)) {
            return null;
        }
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("load", "REGULAR");
        param.put("idx", idx);
        return RegularData.valueOf(send(param, false));
    }

    /**
     * idx and type are passed through unchecked, and the reply is parsed into a Bundle.
     */
    public Bundle getCoupon(String idx, String type) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("get", "REGULAR_COUPON");
        param.put("idx", idx);
        param.put("type", type);
        return BundleUtil.valueOf(send(param, false));
    }

}
