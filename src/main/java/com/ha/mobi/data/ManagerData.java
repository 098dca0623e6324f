/*
 * Parses manager entries from JSON: valueOf fills userid, level, nickname and title from one
 * object, and listOf applies it to the elements of an array.
 */
package com.ha.mobi.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerData {
    public String userid;
    public int level;

    // 추가 정보

    public String usernick; // 닉네임
    public String title;    // 칭호


    /**
     * Each field is set only when its key is present, so missing keys leave null strings and a
     * level of 0. Empty or unparsable input returns such an all-default object.
     */
    public static ManagerData valueOf(String jsonString) {
        ManagerData data = new ManagerData();

        if (TextUtils.isEmpty(jsonString)) {
            return data;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        if (json == null) {
            return data;
        }

        if (json.has("mobi_manager")) {
            data.userid = json.optString("mobi_manager");
        }

        if (json.has("manager_level")) {
            data.level = json.optInt("manager_level");
        }

        if (json.has("usernick")) {
            data.usernick = json.optString("usernick");
        }

        if (json.has("title")) {
            data.title = json.optString("title");
        }

        return data;
    }

    public static ArrayList<ManagerData> listOf(String jsonArrayString) {
        ArrayList<ManagerData> list = new ArrayList<ManagerData>();

        if (TextUtils.isEmpty(jsonArrayString)) {
            return list;
        }

        JSONArray array = null;
        try {
            array = new JSONArray(jsonArrayString);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        if (array == null) {
            return list;
        }

        for (int i = 0; i < array.length(); i++) {
            // Each object element is serialised back to JSON text and reparsed by valueOf, adding
            // one entry per element.
            list.add(ManagerData.valueOf(array.optJSONObject(i).toString()));
        }

        return list;
    }
}
