/*
 * Parses the user's point totals and bank-account withdrawal details from one flat JSON object
 * into a CashUserData with a nested CashAccountData.
 */
package com.ha.mobi.data;

import android.text.TextUtils;

import com.ha.util.TextUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CashUserData {

    public String idx;
    public String userid;
    public int getPoint; //획득 포인트
    public int usePoint; //사용 포인트
    public int remainPoint; //잔여 포인트
    public Date regDate;
    public String pointText;
    public CashAccountData accountData;

    /**
     * Never returns null: empty or non-object input gives a blank object whose accountData is
     * null. Otherwise accountData is always set, with its fields taken from the account_-prefixed
     * keys and userid copied into both objects. Missing strings become "" and missing numbers 0.
     */
    public static CashUserData valueOf(final String received) {

        final CashUserData data = new CashUserData();

        if(TextUtils.isEmpty(received)) return data;

        JSONObject object = null;

        try {
            object = new JSONObject(received);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        if(object == null) return data;

        final CashAccountData accountData = new CashAccountData();

        data.idx = object.optString("idx");
        data.userid = object.optString("userid");
        accountData.userid = object.optString("userid");
        data.getPoint = object.optInt("point_get");
        data.usePoint = object.optInt("point_use");
        data.remainPoint = object.optInt("point_remain");
        // Dates are parsed by TextUtil.toDate with the yyyy-MM-dd HH:mm:ss pattern, as in
        // CashLogData.
        data.regDate = TextUtil.toDate(object.optString("reg_date"), "yyyy-MM-dd HH:mm:ss");
        data.pointText = object.optString("point_text");
        accountData.idx = object.optString("account_idx");
        accountData.bankName = object.optString("account_bank_name");
        accountData.bankAccount = object.optString("account_bank_acc");
        accountData.bankMaster = object.optString("account_bank_master");
        accountData.bankAmount = object.optInt("account_bank_amount");
        accountData.userDate = TextUtil.toDate(object.optString("account_user_date"), "yyyy-MM-dd HH:mm:ss");
        accountData.state = object.optString("account_state");
        accountData.adminid = object.optString("account_adminid");
        accountData.adminDate = TextUtil.toDate(object.optString("account_admin_date"), "yyyy-MM-dd HH:mm:ss");
        accountData.accountMin = object.optInt("account_min");
        accountData.accountMinMsg = object.optString("account_min_msg");
        accountData.accountInfo = object.optString("account_info");

        data.accountData = accountData;

        return data;
    }
}
