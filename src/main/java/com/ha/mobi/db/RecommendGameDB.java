/*
 * Loads the recommended game list from the server and turns the JSON array reply into
 * RecommendData objects.
 */
package com.ha.mobi.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ha.mobi.AppConfig;
import com.ha.mobi.data.RecommendData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class RecommendGameDB extends DBManager {

    private static final String TAG = "RecommendGameDB";
    private static final boolean DEBUG = AppConfig.DEBUG;

    public RecommendGameDB(Context context) {
        super(context);
    }

    /**
     * Returns null for an empty reply or one that does not parse as a JSON array. Otherwise each
     * element is read as a string with optString and passed to RecommendData.valueOf, and rejected
     * elements are skipped, so the list may be empty.
     */
    public ArrayList<RecommendData> load() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("load", "RECOMMEND_GAME");
        String response = send(param, false);
        // Logs the raw reply only in debug builds.
        if (DEBUG && AppConfig.DEBUG){
            Log.e(TAG, "RECOMMEND_GAME : "+response);
        }
        if (TextUtils.isEmpty(response)) return null;

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jsonArray == null) return null;

        ArrayList<RecommendData> recommendDatas = new ArrayList<RecommendData>();

        for (int i = 0; i < jsonArray.length(); ++i) {
            RecommendData data = RecommendData.valueOf(jsonArray.optString(i));
            if (data != null) {
                recommendDatas.add(data);
            }
        }

        return recommendDatas;
    }

}
