/*
 * Parses one mission record from a JSON object string into fields covering its type, state, visit
 * count and dates.
 */
package com.ha.mobi.data;

import android.text.TextUtils;

import com.ha.util.TextUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionData implements Serializable {
    public String idx;
    public String spResIdx;
    public Date regDate;

    public boolean state;
    public boolean complete;

    public String userid;
    public String missionType;

    public int visitCount;
    public Date visitDate;
    public boolean visitable;

    /**
     * Values compared with missionType, which comes from the mission_type key.
     */
    public static final String MISSION_TYPE_VISIT = "visit";
    public static final String MISSION_TYPE_LIKE = "like";
    public static final String MISSION_TYPE_PLAY = "play";

    public static final String MISSION_TYPE_FACEBOOK = "facebook";

    public static final String MISSION_TYPE_ADVANCE_REGISTRATION= "parti";

    public static final String MISSION_TYPE_DOWNLOAD1 = "down1";
    public static final String MISSION_TYPE_DOWNLOAD2 = "down2";

    /**
     * Empty or unparsable input returns an object with all defaults. Each field is set only when
     * its key exists, so absent keys keep null, 0 or false. state is true only for the string "1".
     */
    public static MissionData valueOf(String jsonString) {

        MissionData data = new MissionData();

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

        if (json.has("idx")) {
            data.idx = json.optString("idx");
        }

        if (json.has("sp_res_idx")) {
            data.spResIdx = json.optString("sp_res_idx");
        }

        if (json.has("userid")) {
            data.userid = json.optString("userid");
        }

        if (json.has("mission_type")) {
            data.missionType = json.optString("mission_type");
        }

        if (json.has("state")) {
            data.state = json.optString("state").equals("1");
        }

        if (json.has("visit_count")) {
            data.visitCount = json.optInt("visit_count");
        }

        if (json.has("visit_date")) {
            // Parsed by TextUtil.toDate with a year-month-day hour:minute:second pattern; reg_date
            // below uses the same pattern.
            data.visitDate = TextUtil.toDate(json.optString("visit_date"), "yyyy-MM-dd HH:mm:ss");
        }

        if (json.has("reg_date")) {
            data.regDate = TextUtil.toDate(json.optString("reg_date"), "yyyy-MM-dd HH:mm:ss");
        }

        return data;
    }
}
