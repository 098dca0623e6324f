package com.ha.mobi.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The coupon alert (get=COUPON_ALERT): its message and the games it lists.
 */
public class CouponAlertData implements Serializable {

    public String msg;
    /**
     * Starts empty so a skipped or failed parse still leaves a list, never null.
     */
    public ArrayList<GameData> gameDataList = new ArrayList<GameData>();

    /**
     * Never returns null; empty or malformed JSON gives no message and no games.
     */
    public static CouponAlertData valueOf(String json) {
        CouponAlertData data = new CouponAlertData();
        if (TextUtils.isEmpty(json)) return data;
        try {
            JSONObject object = new JSONObject(json);
            // optString gives an empty string for a missing key. Only the JSONObject constructor
            // here throws JSONException.
            data.msg = object.optString("msg");
            data.gameDataList = GameData.listOf(object.optString("list"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
