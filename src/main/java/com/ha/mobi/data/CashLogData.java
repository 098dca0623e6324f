/*
 * Parses point-history JSON. CashLogData.parse turns one log object into an entry.
 * CashLogListData.parse reads the page object, builds its cash_log array through that parser and
 * copies the page's messages and banner fields.
 */
package com.ha.mobi.data;

import android.text.TextUtils;

import com.ha.util.TextUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashLogData {

    public static final String CASH_SAVE_TYPE_UNLOCK = "0";
    public static final String CASH_SAVE_TYPE_PLAY = "1";

    public String idx;
    public String userid;
    public String name;
    public String cashType;
    public String cashSaveType; // "0" -> 잠금 해제로 인한 적립, "1" -> 광고 플레이로 인한 적립
    public int point;
    public Date regDate;
    public String pointText;
    public String subText;
    /**
     * Read from each log object (total_count, list_per_page), not from the page object.
     */
    public int totalDataCount;
    public int listPerPage;

    /**
     * Returns null for empty or non-object input. Missing strings become "" and missing numbers 0;
     * regDate comes from TextUtil.toDate using the yyyy-MM-dd HH:mm:ss form.
     */
    public static CashLogData parse(final String received) {

        if(TextUtils.isEmpty(received)) return null;

        final CashLogData data = new CashLogData();
        JSONObject object = null;

        try {
            object = new JSONObject(received);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        if(object == null) return null;

        data.idx = object.optString("idx", "");
        data.name = object.optString("cash_name", "");
        data.cashType = object.optString("cash_type", "");
        data.cashSaveType = object.optString("cash_save_type", "");
        data.point = object.optInt("point");
        data.regDate = TextUtil.toDate(object.optString("reg_date"), "yyyy-MM-dd HH:mm:ss");
        data.listPerPage = object.optInt("list_per_page");
        data.totalDataCount = object.optInt("total_count");

        data.pointText = object.optString("point_text", "");
        data.subText = object.optString("sub_text", "");

        return data;
    }

    public static class CashLogListData {

        public ArrayList<CashLogData> cashLogList;
        public String scrollEndMsg;
        public String totalPointMsg;
        public String emptyMsg;
        public String bannerUrl;
        public String bannerImg;

        public static CashLogListData parse(final String received) {

            if(TextUtils.isEmpty(received)) return null;

            JSONObject object = null;

            try {
                object = new JSONObject(received);
            } catch(JSONException e) {
                e.printStackTrace();
            }

            if(object == null) return null;
            final CashLogListData data = new CashLogListData();

            final JSONArray cashLogList = object.optJSONArray("cash_log");
            // When cash_log is missing or not an array, cashLogList stays null rather than empty,
            // so callers must check for null.
            if(cashLogList != null) {
                data.cashLogList = new ArrayList<>();
                for(int i = 0; i < cashLogList.length(); ++i) {
                    final CashLogData logData;
                    // Elements that are not objects are skipped, and each object is turned back
                    // into a string only so CashLogData.parse can be reused. For example, [{...},
                    // 3, {...}] gives two entries.
                    if(cashLogList.optJSONObject(i) != null) {
                        logData = CashLogData.parse(cashLogList.optJSONObject(i).toString());
                    } else {
                        logData = null;
                    }
                    if(logData != null) {
                        data.cashLogList.add(logData);
                    }
                }
            }

            // These use optString without a fallback, so missing keys become "" rather than null.
            data.scrollEndMsg = object.optString("scroll_end_msg");
            data.totalPointMsg = object.optString("total_point_msg");
            data.emptyMsg = object.optString("empty_msg");
            data.bannerUrl = object.optString("banner_url");
            data.bannerImg = object.optString("banner_img");

            return data;
        }
    }
}
