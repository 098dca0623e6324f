/*
 * Reads and writes typed values in one shared preferences file, through a new instance for each
 * call to with. The key constants name the stored entries, and saved data is found by their string
 * values, not by the constant names. Every setter goes through the private put(Editor), which
 * chooses apply or commit by platform level. The getters fall back to a default supplied by the
 * caller, except the string getter, which returns an empty string.
 */
package com.ha.mobi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "mobi";

    /**
     * A constant can be renamed freely, but changing its string value leaves data saved earlier
     * unreachable under the new key.
     */
    public static final String KEY_LAUNCH_PUSH_ENABLE = "launch_push_enable";
    public static final String KEY_SHARE_PUSH_ENABLE = "pushnanum";
    public static final String KEY_PUSH_ENABLE = "push";

    public static final String KEY_COUPON_ALERT_ENABLE = "coupon_alert_enable";
    public static final String KEY_COUPON_ALERT_TIME = "coupon_alert_time";

    public static final String KEY_IGAWORKS_INSTALL_CHECK_DATA = "igaworks_install_check_data";
    public static final String KEY_APPANG_INSTALL_CHECK_DATA = "appang_install_check_data";
    public static final String KEY_MOBI_INSTALL_CHECK_DATA = "mobi_install_check_data";

    public static final String KEY_USER_ID = "id";

    public static final String KEY_USER_NICK = "nick";

    public static final String KEY_CHATTING_ENABLE = "chatting_enable";
    public static final String KEY_CHATTING_PUSH_ENABLE = "chatting_push_enable";

    public static final String KEY_GOT_UNLOCK_POINT_TIME = "got_unlock_point_time";

    public static final String KEY_UNIQUE_ID = "unique_id";

    // 포인트를 획득한 시간
    public static final String KEY_GOT_POINT_TIME = "got_point_time";

    // 게임 플레이 실패 카운트
    public static final String KEY_GAME_PLAY_FAIL_COUNT = "game_play_fail_count";

    // AppPlayData (앱플레이 데이터)
    public static final String KEY_APP_PLAY_DATA = "app_play_data";

    // 앱플레이 대상 패키지명
    public static final String KEY_APP_PLAY_PACKAGE_NAME = "app_play_package_name";

    // 다운로드미션 1 JSON
    public static final String KEY_DOWNLOAD_MISSION_1_JSON = "download_mission_1_json";

    // 다운로드미션 2 JSON
    public static final String KEY_DOWNLOAD_MISSION_2_JSON= "download_mission_2_json";

    // 유입 정보
    public static final String KEY_REFERRER= "referrer";

    // 구글 광고 ID
    public static final String KEY_GOOGLE_AD_ID= "google_ad_id";

    // TOP 배너 리스트
    public static final String KEY_TOP_BANNER_LIST= "top_banner_list";

    // 즐겨찾기 앱
    public static final String KEY_FAVORITE_APPS= "favorite_apps";

    // 스페셜 쿠폰 노출 플래그
    public static final String KEY_SPECIAL_COUPON_VISIBLE = "special_coupon_visible";

    // 잠금화면 기능 노출 플래그
    public static final String KEY_LOCKSCREEN_FUNCTION_VISIBLE = "lockscreen_function_enable";

    public static final String PREF_AUTO_RESERVE = "auto_reserve";

    public static final String PREF_LOCKSCREEN_CONFIG = "lockscreen_config";

    /**
     * This differs from the string of KEY_LOCKSCREEN_FUNCTION_VISIBLE, so the two flags are
     * separate entries.
     */
    public static final String KEY_LOCKSCREEN_ENABLE = "lockscreen_enable";

    private SharedPreferences sharedPreferences;

    public PreferenceUtil(Context context) {
        // From API 11 the file is opened in multi-process mode, so a value written by another
        // process of the app is picked up when the file is reopened. Earlier levels use private
        // mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
        } else {
            sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Each call builds a fresh wrapper, and no instance is cached.
     */
    public static PreferenceUtil with(Context context){
        return new PreferenceUtil(context);
    }

    /**
     * Each public setter opens its own editor, so several puts in a row are written as separate
     * changes, not grouped into one.
     */
    private boolean put(SharedPreferences.Editor editor){
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // apply writes to disk in the background and reports nothing, so true here only means
            // the change was queued, not that it was saved.
            editor.apply();
            result = true;
        } else {
            // Below API 9, commit writes synchronously and returns whether the write succeeded.
            result =  editor.commit();
        }
        return result;
    }

    public boolean put(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        return put(editor);
    }

    public boolean put(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        return put(editor);
    }

    public boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        return put(editor);
    }

    public boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        return put(editor);
    }

    /**
     * A missing key and a stored empty string both give "", so has is needed to tell them apart.
     */
    public String get(String key) {
        return sharedPreferences.getString(key, "");
    }

    /**
     * The default is returned only when the key is absent.
     */
    public boolean get(String key, boolean def) {
        return sharedPreferences.getBoolean(key, def);
    }

    public long getLong(String key, long def) {
        return sharedPreferences.getLong(key, def);
    }

    public int getInt(String key, int def) {
        return sharedPreferences.getInt(key, def);
    }

    /**
     * Reports whether any value is stored under the key, whatever its type. Reading that value
     * with a getter of another type fails with ClassCastException.
     */
    public boolean has(String key) {
        return sharedPreferences.contains(key);
    }
}
