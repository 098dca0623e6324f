/*
 * Loads the FGT list and the details of one entry, sending the current user and the app version
 * each time. It also applies to one entry, adding the advertising id and the OS release.
 */
package com.ha.mobi.db;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.data.FGTData;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.BundleUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class FGTDB extends DBManager {
    public FGTDB(Context con) {
        super(con);
    }

    public ArrayList<FGTData> getFGTList() {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("load", "FGT");
        p.put("userid", MobiApplication.USER_ID);
        p.put("app_version", MobiUtil.getAppVersion(getContext()));

        return FGTData.listOf(send(p, false));
    }

    public FGTData getFGT(String idx) {
        //idx,userid
        HashMap<String, Object> p = new HashMap<String, Object>();
        // The detail request uses the load action with FGT_DETAIL, not a get action.
        p.put("load", "FGT_DETAIL");
        p.put("userid", MobiApplication.USER_ID);
        p.put("idx", idx);
        p.put("app_version", MobiUtil.getAppVersion(getContext()));

        return FGTData.valueOf(send(p, false));
    }

    public Bundle joinFGT(String idx) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        String gid = MobiUtil.getGoogleAdId(getContext());

        // A null or empty ad id is sent as "", so the adid key is always present with a String
        // value.
        if (TextUtils.isEmpty(gid))
            gid = "";

        p.put("adid", gid);
        p.put("apply", "FGT");
        p.put("userid", MobiApplication.USER_ID);
        p.put("idx", idx);
        // Build.VERSION.RELEASE is the user-visible OS version string, such as "13".
        p.put("android_version", Build.VERSION.RELEASE );

        return BundleUtil.valueOf(send(p, true));
    }
}
