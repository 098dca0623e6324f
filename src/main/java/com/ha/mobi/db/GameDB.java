/*
 * Sends game requests: list and detail loads, coupon fetches, reservation, auto-reserve settings,
 * coupon-use state and popup-push clicks. Optional fields are added to the map only when
 * non-empty. Booleans are sent as "1" or "0". Replies are parsed into GameData or a Bundle through
 * BundleUtil.
 */
package com.ha.mobi.db;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.data.GameData;
import com.ha.util.BundleUtil;
import com.ha.util.HaUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class GameDB extends DBManager {

    public GameDB(Context con) {
        super(con);
    }

    public ArrayList<GameData> loadGameList(String tab) {
        // Passes a null search, which leaves the search key out of the request.
        return loadGameList(tab, null);
    }

    public ArrayList<GameData> loadGameList(String tab, String search) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("load", "GAME");
        p.put("tab", tab);

        if (!TextUtils.isEmpty(search))
            p.put("search", search);

        return GameData.listOf(send(p, false));
    }

    public Bundle getCoupon(String mobi_idx, boolean is_installed) {
        return getCoupon(mobi_idx, is_installed, null);
    }

    public Bundle getCoupon(String mobi_idx, boolean is_installed, String coup_type) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("get", "COUPON_NEW");
        p.put("mobi_idx", mobi_idx);
        p.put("is_installed", is_installed ? "1" : "0");

        // coup_type is sent only when non-empty, so the two-argument overload never includes it.
        if (!TextUtils.isEmpty(coup_type))
            p.put("coup_type", coup_type);

        return BundleUtil.valueOf(send(p, false));
    }

    public Bundle setAutoReserveEnable(boolean enable, ArrayList<?> reserve_list) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("set", "AUTO_RESERVE_ENABLE");
        p.put("enable", enable ? "1" : "0");

        // The list is put in as the object itself. A null list leaves the auto_reserve key out,
        // while the enable flag is always sent.
        if (null != reserve_list)
            p.put("auto_reserve", reserve_list);

        return BundleUtil.valueOf(send(p, true));
    }

    public Bundle reserveGame(String mobi_idx, boolean is_installed) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        // Uses the try action on PARTI, with the same mobi_idx and is_installed pair as getCoupon.
        p.put("try", "PARTI");
        p.put("mobi_idx", mobi_idx);
        p.put("is_installed", is_installed ? "1" : "0");

        return BundleUtil.valueOf(send(p, false));
    }

    public GameData getGameData(String idx) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("load", "GAME_DETAIL");
        p.put("userid", MobiApplication.USER_ID);
        p.put("idx", idx);

        return GameData.valueOf(send(p, false));
    }

    // 쿠폰 사용 여부 저장
    public Bundle setUsedCoupon(String mobi_idx, boolean used) {
        //state : 1 -> 사용됨 / 0 -> 사용 안됨
        HashMap<String, Object> p = new HashMap<String, Object>();
        // state is "1" when the coupon is marked used and "0" otherwise.
        p.put("use", "COUPON");
        p.put("userid", MobiApplication.USER_ID);
        p.put("mobi_idx", mobi_idx);
        p.put("state", used ? "1" : "0");

        return BundleUtil.valueOf(send(p, false));
    }

    public Bundle clickPopupPush(String idx, String type, String packageName, String cash_idx) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("click", "POPUP_PUSH");
        p.put("idx", idx);
        // Both install flags are worked out on the device from packageName at call time through
        // HaUtil, before the request is sent.
        p.put("is_installed", HaUtil.isInstalled(getContext(), packageName) ? "1" : "0");
        p.put("is_installed_once", HaUtil.isInstalledOnce(getContext(), packageName) ? "1" : "0");
        p.put("type", type);

        // cash_idx is included only when non-empty.
        if (!TextUtils.isEmpty(cash_idx))
            p.put("cash_idx", cash_idx);

        return BundleUtil.valueOf(send(p, false));
    }
}
