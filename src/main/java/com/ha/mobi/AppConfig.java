/*
 * Holds app-wide constants that other classes read statically: server endpoint URLs built by
 * appending script names to ROOT_URL, the local database file name and schema version, string
 * keys, table names, request codes and default on/off flags. Most members are final. DEBUG,
 * APP_STORE, THEME_COLOR and DB_CASH_URL are plain static fields, so any code can change them at
 * runtime, and every reader sees the change.
 */
package com.ha.mobi;

import android.graphics.Color;

public class AppConfig {

    /**
     * Not final and not initialised, so it starts as false until some code assigns it.
     */
    public static boolean DEBUG;
    
    public static final boolean APPANG_TEST = false;
    public static final boolean PLAY_MISSION_TEST = false;
    
    public static final String DATABASE_FILE_NAME = "MobiDB.db";
    public static final int DATABASE_VERSION = 10;
    
    public static final String SECRETKEY = "YOUR_SECRET_KEY";
    public static final String ROOT_URL = "https://www.app-server.example/";
    /**
     * Each endpoint is concatenated with ROOT_URL once, when the class is initialised. Changing
     * ROOT_URL means changing this one constant, and all derived URLs follow.
     */
    public static final String SERVER_URL = ROOT_URL + "mobi_srv.php";
    public static final String VALUE_URL = ROOT_URL + "mobi_value.php";
    public static final String SMS_URL = ROOT_URL + "mobi_sms.php";
    public static final String PUSH_URL = ROOT_URL + "mobi_push.php";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String MOBI_SERVICE_INFO1_URL = "http://m.app-server.example/mobi_policy1.php";
    public static final String MOBI_SERVICE_INFO2_URL = "http://m.app-server.example/mobi_policy2.php";
    public static final String MOBI_FIND_ID_URL = "http://m.app-server.example/mobi/mobi_find_id.php";

    
    
    /**
     * Mutable, so its value at any moment depends on whether code has reassigned it since class
     * load.
     */
    public static String APP_STORE = "GOOGLE_PLAY";
    
    public static final String ONE_STORE_LINK = "http://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000689879";
    /**
     * Color.parseColor runs once, during class initialisation, and stores the resulting ARGB int.
     * A malformed string here would make the class fail to load.
     */
    public static int THEME_COLOR = Color.parseColor("#F79711");    
    /**
     * Unlike the other endpoints this one is not final, though it is built from ROOT_URL the same
     * way.
     */
    public static String DB_CASH_URL = ROOT_URL+ "mobi_cash.php";

    
    
    /**
     * The PREF_ values below are only plain string constants. Two constants with the same value
     * would name the same stored entry, so each value must stay distinct.
     */
    public static final String PREF_USER_ID = "id";
    public static final String PREF_USER_NICK = "nick";

    public static final String PREF_PUSH_ENABLE = "push";
    public static final String PREF_LAUNCH_PUSH_ENABLE = "launch_push_enable";
    public static final String PREF_COUPON_ALERT_ENABLE = "coupon_alert_enable";
    public static final String PREF_COUPON_ALERT_TIME = "coupon_alert_time";
    public static final String PREF_SHARE_PUSH_ENABLE = "pushnanum";
    public static final String PREF_CHATTING_PUSH_ENABLE = "chatting_push_enable";

    // 내려받기 미션 데이터 저장을 위한 변수
    public static final String PREF_DOWNLOAD_MISSION_1_JSON = "download_mission_1_json";
    public static final String PREF_DOWNLOAD_MISSION_2_JSON = "download_mission_2_json";
    
    public static final String PREF_PLAY_MISSION_FAILED_COUNT = "play_mission_failed_count";

    public static final String PREF_MOBI_INSTALL_CHECK_DATA = "mobi_install_check_data";

    // 잠금화면 설정 값
    public static final String PREF_LOCKSCREEN_CONFIG = "lockscreen_config";
    public static final String PREF_LOCKSCREEN_FUNCTION_VISIBLE = "lockscreen_function_enable";
    public static final String PREF_CHATTING_ENABLE = "chatting_enable";

    public static final String PREF_RUNNING_CHECK_DATA = "running_check_data";
    public static final String PREF_RUNNING_CHECK_PACKAGE_NAME = "running_check_package_name";
    public static final String PREF_RUNNING_CHECK_URL = "running_check_url";
    
    
    
    public static final long COUPON_SHARE_LOADING_DELAY = 0;
    public static final int COUPON_SHARE_MOVE_PAGE_PER_VIEW = 5;

    
   
    /**
     * Two arbitrary, distinct ints. They must not collide with any other request code compared
     * against them.
     */
    public static final int REQUEST_UPDATE_DATA = 8375;
    public static final int REQUEST_CHANGE_TAB = 5817;


    

  
    public static final String TABLE_CHATTING = "mobi_chatting";
    
    
    public static final String TABLE_CASH = "mobi_cash";
    public static final String TABLE_NAME_RECOMMEND_GAME = "mobi_recommend_game";

	public static final String PREF_FAVORITE_APPS = "favorite_apps";

    /**
     * Fixed defaults. Being final, they cannot be switched at runtime.
     */
    public static final boolean DEFAULT_LOCKSCREEN_ENABLE = true;
    public static final boolean DEFAULT_LOCKSCREEN_FUNCTION_VISIBLE = true;
    
    public static final boolean DEFAULT_CHATTING_ENABLE = true;
    public static final boolean DEFAULT_CHATTING_FUNCTION_VISIBLE = true;
    public static final boolean DEFAULT_CHATTING_PUSH_ENABLE = true;
}
