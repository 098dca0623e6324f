/*
 * Builds banner requests as key/value maps, each naming the BANNER target and a table position,
 * and hands each map to the inherited send with a false flag. The reply string comes back to the
 * caller unparsed.
 */
package com.ha.mobi.db;

import android.content.Context;
import android.text.TextUtils;

import com.ha.mobi.AppConfig;

import java.util.HashMap;

public class BannerDB extends DBManager{
    private static final String TAG = BannerDB.class.getSimpleName();
    private static final boolean DEBUG = AppConfig.DEBUG;

    public BannerDB(Context con) {
        super(con);
    }

    public String loadBanner(String position) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("get", "BANNER");
        p.put("table", position);

        return send(p, false);
    }

    /**
     * An empty or null reply becomes null, so callers need only a null check. Any non-empty reply
     * is returned as received.
     */
    public String loadBannerList(String position) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("load", "BANNER");
        p.put("table", position);

        final String result = send(p, false);

        if (TextUtils.isEmpty(result))
            return null;

        return result;
    }

    /**
     * Reports a click on one banner. The position goes under the same "table" key that the load
     * methods use.
     */
    public String clickBanner(String idx, String position) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("click", "BANNER");
        p.put("idx", idx);
        p.put("table", position);

        return send(p, false);
    }
}
