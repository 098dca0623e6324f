/*
 * Copies server-provided settings cached in local databases into static fields of MobiApplication,
 * working on a background thread. It first checks the admin list from MemberDB for the current
 * USER_ID. It then parses the JSON object from PublicDB, copying messages as they are and
 * splitting pipe-delimited lists of colon-separated pairs into lists and tables. The lockscreen
 * flag goes to PreferenceUtil instead of a static field. The result is always null, so callers
 * rely on the shared static state rather than on what the task returns.
 */
package com.ha.mobi.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.data.PoliceData;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.db.PublicDB;
import com.ha.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The params are ignored and the String result is never set.
 */
public class LoadValueTask extends AsyncTask<Object, Void, String> {

    private static final String TAG = "LoadValueTask";

    private long startTime;

    private Context mContext;

    public LoadValueTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        // Offline, the task returns before reading either database, so every static value keeps
        // what it held before.
        if (!MobiUtil.isNetworkConnected(mContext)) {
            return null;
        }
        startTime = System.currentTimeMillis();
        MemberDB memberDB = new MemberDB(mContext);
        String admin = memberDB.getAdmin();
        JSONArray jsonArray = null;
        // An empty or unparsable admin string leaves jsonArray null, which skips the manager
        // check; a parse failure is only logged.
        if (!TextUtils.isEmpty(admin)) {
            try {
                jsonArray = new JSONArray(admin);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        if (jsonArray != null) {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                // The first element whose mobi_manager equals USER_ID stops the loop. ADMIN is
                // only ever set to true here, never back to false.
                if (jsonObject != null && jsonObject.optString("mobi_manager", "").equals(MobiApplication.USER_ID)) {
                    MobiApplication.ADMIN = true;
                    break;
                }
            }
        }

        PublicDB publicDB = new PublicDB(mContext);
        String public_data = publicDB.getValues();
        JSONObject json_data = null;
        if (!TextUtils.isEmpty(public_data)) {
            try {
                json_data = new JSONObject(public_data);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        // Every setting below depends on this object: if the public data is empty or fails to
        // parse, no static field or preference changes.
        if (json_data != null) {
            MobiApplication.RESTRICT_MSG = json_data.optString("restrict_msg", "");

            // 경찰신고 타입
            String TYPE = json_data.optString("police_type", "");
            if (!TextUtils.isEmpty(TYPE)) {
                String TYPE_List[] = null;
                try {
                    // The pipe is escaped because split takes a regex. For example,
                    // "A:Theft|B:Fraud" gives two segments.
                    TYPE_List = TYPE.split("\\|");
                } catch (PatternSyntaxException exception) {
                    exception.printStackTrace();
                }
                // The list is replaced whenever police_type is non-empty, so entries from an
                // earlier run do not carry over.
                MobiApplication.POLICE_TYPE_LIST = new ArrayList<PoliceData>();
                if (TYPE_List != null) {
                    PoliceData tmp = new PoliceData();
                    String temp[] = null;
                    for (int i = 0; i < TYPE_List.length; i++) {
                        tmp = new PoliceData();
                        TYPE = TYPE_List[i];
                        if (!TextUtils.isEmpty(TYPE)) {
                            try {
                                temp = TYPE.split(":");
                            } catch (PatternSyntaxException exception) {
                                exception.printStackTrace();
                            }
                            // Segments without a colon are dropped. For "A:x:y" only type A with
                            // contents x is kept, because parts after the second are ignored.
                            if (temp != null && temp.length >= 2) {
                                tmp.type = temp[0];
                                tmp.contents = temp[1];
                                MobiApplication.POLICE_TYPE_LIST.add(tmp);
                            }
                        }
                    }
                }
            }

            String[] func_onoff = null;
            String func_onoff_temp = json_data.optString("func_onoff", "");
            if (!TextUtils.isEmpty(func_onoff_temp)) {
                try {
                    func_onoff = func_onoff_temp.split("\\|");
                } catch (PatternSyntaxException exception) {
                    exception.printStackTrace();
                }
                if (func_onoff != null) {
                    // Pairs are collected in a local table and published in one assignment, so
                    // readers see either the old table or the complete new one. A repeated key
                    // keeps its last value.
                    Hashtable<String, String> tmp = new Hashtable<String, String>();
                    String temp[] = null;
                    for (int i = 0; i < func_onoff.length; i++) {
                        String thisTemp = func_onoff[i];
                        if (!TextUtils.isEmpty(thisTemp)) {
                            try {
                                temp = thisTemp.split(":");
                            } catch (PatternSyntaxException exception) {
                                exception.printStackTrace();
                            }
                            if (temp != null && temp.length >= 2) {
                                tmp.put(temp[0], temp[1]);
                            }
                        }
                    }

                    MobiApplication.FUNCTION_ONOFF_TABLE = tmp;
                }
            }

            String ban_word = json_data.optString("ban_word", "");
            if (!TextUtils.isEmpty(ban_word)) {
                String[] ban_word_list = null;
                try {
                    ban_word_list = ban_word.split("\\|");
                } catch (PatternSyntaxException exception) {
                    exception.printStackTrace();
                }
                // Each segment is added as it is, including empty ones between adjacent pipes.
                // String.split drops only trailing empty strings, so "a||b|" yields a, an empty
                // word, and b.
                MobiApplication.BAN_WORD = new ArrayList<String>();
                if (ban_word_list != null) {
                    for (int i = 0; i < ban_word_list.length; i++) {
                        MobiApplication.BAN_WORD.add(ban_word_list[i]);
                    }
                }
            }
            MobiApplication.BAN_WORD_MSG = json_data.optString("ban_word_msg", "");
            // This key, saving_report_scroll_end_msg and play_mission_download_info_msg fall back
            // to built-in text when absent, while the other messages fall back to an empty string.
            MobiApplication.DUPLICATED_COUPON_MSG = json_data.optString("duplicated_coupon_msg", "이미 사전 등록 시 발급받은 쿠폰입니다.");
            // Anything but the exact string "0", including a missing key, enables the feature.
            boolean lockscreen_function_enable = !json_data.optString("lockscreen_function_enable", "").equals("0");
            PreferenceUtil.with(mContext).put("lockscreen_function_enable", lockscreen_function_enable);

            String saving_report_type_msg = json_data.optString("saving_report_type_msg", "");
            if (!TextUtils.isEmpty(saving_report_type_msg)) {
                String[] saving_report_type_msg_list = null;
                try {
                    saving_report_type_msg_list = saving_report_type_msg.split("\\|");
                } catch (PatternSyntaxException exception) {
                    exception.printStackTrace();
                }
                // Rebuilt on each run with a non-empty value. "1:Saved" maps key 1 to Saved, and a
                // repeated key keeps the last message.
                MobiApplication.SAVING_REPORT_TYPE_MSG = new Hashtable<String, String>();
                if (saving_report_type_msg_list != null) {
                    String temp[] = null;
                    for (int i = 0; i < saving_report_type_msg_list.length; i++) {
                        saving_report_type_msg = saving_report_type_msg_list[i];

                        try {
                            temp = saving_report_type_msg.split(":");
                        } catch (PatternSyntaxException exception) {
                            exception.printStackTrace();
                        }
                        if (temp != null && temp.length >= 2) {
                            MobiApplication.SAVING_REPORT_TYPE_MSG.put(temp[0], temp[1]);
                        }
                    }
                }
            }
            MobiApplication.saving_report_scroll_end_msg = json_data.optString("saving_report_scroll_end_msg", "마지막 데이터입니다.");
            MobiApplication.SIGNOUT_MSG = json_data.optString("signout_msg", "");

            MobiApplication.SPECIAL_COUPON_INFO_MSG = json_data.optString("special_coupon_info_msg", "");
            MobiApplication.PLAY_MISSION_INFO_MSG = json_data.optString("play_mission_info_msg", "");
            MobiApplication.PLAY_MISSION__DOWNLOAD_INFO_MSG = json_data.optString("play_mission_download_info_msg", "게임이 설치되어있지 않습니다.\n게임 설치 후 미션을 참여해주세요!");

            MobiApplication.FACEBOOK_MISSION_INFO_MSG = json_data.optString("facebook_mission_info_msg", "");
            MobiApplication.DOWNLOAD_MISSION_NO_LINK_MSG = json_data.optString("download_mission_no_link_msg", "");
            MobiApplication.PLAY_MISSION_NO_LINK_MSG = json_data.optString("play_mission_no_link_msg", "");
            // Only the exact string "1" sets the flag; a missing key or any other value clears it.
            MobiApplication.EVENT_BUTTON_VISIBLE = json_data.optString("event_button_visible", "").equals("1");
        }

        return null;
    }
}
