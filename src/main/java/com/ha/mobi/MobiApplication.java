package com.ha.mobi;

import android.app.Application;
import android.content.Context;

import com.ha.HungryAppConfig;
import com.ha.HungryAppSdk;
import com.ha.mobi.data.PoliceData;
import com.ha.mobi.db.BannerDB;
import com.ha.util.BannerManager;
import com.ha.util.HaUtil;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The app's Application: it initialises the SDK and holds the session and the server settings
 * that every screen reads (the user, and what LoadValueTask loads from mobi_value).
 */
public class MobiApplication extends Application {

    // 로그인 사용자
    public static String USER_ID = "";
    public static String USER_NICK = "";
    public static String PhoneNum = "";
    public static String GCM_ID = "";
    public static String RESTRICT_DATE = "";
    public static boolean ADMIN;
    public static boolean AUTH_SMS;
    public static boolean AUTO_RESERVE;

    // 서버 설정 값 (LoadValueTask)
    public static ArrayList<String> BAN_WORD = new ArrayList<String>();
    public static String BAN_WORD_MSG = "";
    public static ArrayList<PoliceData> POLICE_TYPE_LIST = new ArrayList<PoliceData>();
    public static Hashtable<String, String> FUNCTION_ONOFF_TABLE = new Hashtable<String, String>();
    public static Hashtable<String, String> SAVING_REPORT_TYPE_MSG = new Hashtable<String, String>();
    public static boolean EVENT_BUTTON_VISIBLE;
    public static String RESTRICT_MSG = "";
    public static String SIGNOUT_MSG = "";
    public static String DUPLICATED_COUPON_MSG = "";
    public static String saving_report_scroll_end_msg = "";
    public static String SPECIAL_COUPON_INFO_MSG = "";
    public static String PLAY_MISSION_INFO_MSG = "";
    public static String PLAY_MISSION__DOWNLOAD_INFO_MSG = "";
    public static String PLAY_MISSION_NO_LINK_MSG = "";
    public static String DOWNLOAD_MISSION_NO_LINK_MSG = "";
    public static String FACEBOOK_MISSION_INFO_MSG = "";
    public static String FACEBOOK_LIKE_MISSION_INFO_MSG = "";
    public static String UPDATE_VERSION = "";
    public static String FAQ_URL = "";

    @Override
    public void onCreate() {
        super.onCreate();
        HungryAppSdk.init(this, AppConfig.THEME_COLOR, AppConfig.APP_STORE, new HungryAppConfig() {
            // The SDK's banners (the intro banner, the close dialog's) come from the app's banner tables.
            @Override
            public BannerConfig getBannerConfig() {
                return new BannerConfig() {
                    @Override
                    public String getBannerJson(Context context, String bannerName) {
                        return new BannerDB(context).loadBanner(table(bannerName));
                    }

                    @Override
                    public String getBannerListJson(Context context, String bannerName) {
                        return new BannerDB(context).loadBannerList(table(bannerName));
                    }

                    @Override
                    public boolean clickBanner(final Context context, final String bannerName, final BannerManager.BannerData data) {
                        HaUtil.runInBackground(() -> new BannerDB(context).clickBanner(data.idx, table(bannerName)));
                        return false;
                    }
                };
            }
        });
    }

    /** The intro banners are the table the older intro code read, mobi_event_intro; others go by their name. */
    private static String table(String bannerName) {
        return BannerManager.TYPE_INTRO.equals(bannerName) ? "mobi_event_intro" : bannerName;
    }
}
