/*
 * Parses one JSON object into a Serializable record of six string fields; valueOf is the only
 * entry point and signals input it cannot use by returning null.
 */
package com.ha.mobi.data;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendData implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = RecommendData.class.getSimpleName();


    public String idx;
    public String img;
    public String link;
    public String packageName;
    public String emptyMsg;
    public String background;

    /**
     * Returns null for a null or empty string or for text that is not a JSON object. Otherwise
     * every field is set, and a missing key gives an empty string from optString.
     */
    public static RecommendData valueOf(String json) {
        RecommendData data = new RecommendData();

        if (TextUtils.isEmpty(json)) return null;

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) return null;

        data.idx = jsonObject.optString("idx");
        data.img = jsonObject.optString("img");
        data.link = jsonObject.optString("link");
        data.packageName = jsonObject.optString("package_name");
        data.emptyMsg = jsonObject.optString("empty_msg");
        data.background = jsonObject.optString("background");

        return data;
    }
}
