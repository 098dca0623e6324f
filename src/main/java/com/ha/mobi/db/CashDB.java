/*
 * Sends cash requests (balance, history, per-item actions, saves, exposure counts, withdrawal and
 * popup) to the address returned by the overridden getServerUrl. Replies are parsed into Bundle,
 * CashLogData or CashUserData, or returned raw by loadCash. Each method builds its own map, and
 * nothing is shared between calls.
 */
package com.ha.mobi.db;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ha.mobi.AppConfig;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.data.CashLogData;
import com.ha.mobi.data.CashUserData;
import com.ha.util.BundleUtil;

import java.util.HashMap;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class CashDB extends DBManager {
    private static final String TAG = CashDB.class.getSimpleName();
    private static final boolean DEBUG = AppConfig.DEBUG;

    public CashDB(Context con) {
        super(con);
    }

    /**
     * Points every request made through this class at AppConfig.DB_CASH_URL instead of the
     * inherited address.
     */
    @Override
    @NotNull
    protected String getServerUrl() {
        return AppConfig.DB_CASH_URL;
    }

    public Bundle getAccountConfirmMsg(String bank_name, String bank_account, String bank_master, String amount) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("get", "ACCOUNT_CONFIRM_MSG");
        p.put("bank_name", bank_name);
        p.put("bank_account", bank_account);
        p.put("bank_master", bank_master);
        p.put("bank_amount", amount);

        String result = send(p, false);

        // The raw reply is logged only when AppConfig.DEBUG is set.
        if (DEBUG) {
            Log.e("CashDB", "login : " + result);
        }

        return BundleUtil.valueOf(result);
    }

    // 캐쉬 적립 내역들
    public CashLogData.CashLogListData getCashLogList() {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("load", "CASH_LOG");

        return CashLogData.CashLogListData.parse(send(p, false));
    }

    // 보유 캐쉬 정보
    public String loadCash() {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("load", "CASH2");

        return send(p, false);
    }

    public Bundle actionCash(String idx, int action) {
        // A null or empty idx returns null without sending anything. action becomes a string
        // direction, so 1 is sent as "1".
        if (TextUtils.isEmpty(idx))
            return null;

        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("action", "CASH");
        p.put("idx", idx);
        p.put("direction", action + "");

        return BundleUtil.valueOf(send(p, false));
    }

    public Bundle saveCash(String idx, int action, boolean is_installed) {
        // Same idx guard as actionCash. is_installed is encoded as "1" or "0" beside the
        // direction.
        if (TextUtils.isEmpty(idx))
            return null;

        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("save", "CASH2");
        p.put("idx", idx);
        p.put("direction", action + "");
        p.put("is_installed", is_installed ? "1" : "0");

        return BundleUtil.valueOf(send(p, false));
    }

    public void expose(TreeSet<String> set) {
        // A null or empty set returns at once. This keeps the substring below from running on an
        // empty buffer.
        if (null == set || 0 == set.size())
            return;

        // Each entry gets ", " appended, and then the last two characters are cut off. A TreeSet
        // iterates in sorted order, so {"7","3"} is sent as "3, 7". The reply is ignored.
        StringBuffer sb = new StringBuffer();
        for (String s : set)
            sb.append(s + ", ");

        String idxs = sb.substring(0, sb.length() - 2);
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("add", "CASH_EXPOSE_COUNT");
        p.put("cash_idxs", idxs);

        send(p, false);
    }

    // 캐쉬 정보
    public CashUserData getCashUserDate() {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("load", "CASH_USER");
        p.put("userid", MobiApplication.USER_ID);

        return CashUserData.valueOf(send(p, false));
    }

    public Bundle requestWithDraw(String bank_name, String bank_number, String bank_master, String amount) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("request", "CASH_ACCOUNT");
        p.put("userid", MobiApplication.USER_ID);
        p.put("bank_name", bank_name);
        p.put("bank_acc", bank_number);
        // bank_master is trimmed before sending, so it must not be null. The account number goes
        // under "bank_acc", not "bank_account".
        p.put("bank_master", bank_master.trim());
        p.put("bank_amount", amount);

        return BundleUtil.valueOf(send(p, true));
    }

    public Bundle getCashPopup() {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("get", "CASH_POPUP");
        p.put("userid", MobiApplication.USER_ID);

        return BundleUtil.valueOf(send(p, false));
    }
}
