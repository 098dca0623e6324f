package com.ha.mobi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ha.HungryAppConfig;
import com.ha.HungryAppSdk;
import com.ha.mobi.activity.CashPopupActivity;
import com.ha.mobi.activity.LockScreenActivity;
import com.ha.mobi.activity.PopupPushActivity;
import com.ha.mobi.data.CashData;
import com.ha.mobi.data.ChattingData;
import com.ha.mobi.data.MissionData;
import com.ha.mobi.data.MobiNotificationData;
import com.ha.mobi.data.PoliceData;
import com.ha.mobi.data.SpecialData;
import com.ha.sqlite.SQLiteHelper;
import com.ha.sqlite.SQLiteHelper.Config.Table;
import com.ha.sqlite.SQLiteHelper.Config.Table.Field;
import com.ha.mobi.db.BannerDB;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.db.PublicDB;
import com.ha.util.BannerManager;
import com.ha.util.HaUtil;
import com.ha.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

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
    /**
     * These three flags are false until login sets them.
     */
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
            // a new push token goes to the user's row on the server (GCMManager calls this in the background)
            @Override
            public void onRegisteredGcmId(Context context, String gcmId) {
                // Kept in memory first, so screens see the new token even if the server call
                // fails.
                GCM_ID = gcmId;
                new MemberDB(context).updateGCMId(gcmId);
            }

            /**
             * The app's kinds of push: none is shown when its switch in the settings is off; a chat
             * message goes to the chat, a cash push opens the cash popup, another kind its popup;
             * a message is then shown as the SDK's notification.
             */
            @Override
            public boolean onReceiveGcm(Context context, Intent intent, String title, String msg, String stringUri,
                                        String image, String name, int id, boolean sound, boolean vibrate, String smallIcon) {
                MobiNotificationData data = MobiNotificationData.valueOf(context, intent);
                // Returning true ends the push with no notification. That happens for unknown or
                // switched-off kinds and for chat messages handled by ChattingData.
                if (data == null || !data.isEnable(context)) return true;
                if (ChattingData.onReceiveChatting(context, data)) return true;
                // A push with no type opens no popup and only reaches the notification.
                if (!TextUtils.isEmpty(data.type)) {
                    if (data.type.equals(MobiNotificationData.TYPE_MORE_POINT)) {
                        CashPopupActivity.start(context);
                    } else {
                        PopupPushActivity.start(context, data, intent);
                    }
                }
                // False lets the SDK go on and show its notification.
                return false;
            }

            // The SDK's banners (the intro banner, the close dialog's) come from the app's banner tables.
            @Override
            public BannerConfig getBannerConfig() {
                return new BannerConfig() {
                    @Override
                    public String getBannerJson(Context context, String bannerName) {
                        // The intro banner's name is mapped to its older table by table().
                        return new BannerDB(context).loadBanner(table(bannerName));
                    }

                    @Override
                    public String getBannerListJson(Context context, String bannerName) {
                        return new BannerDB(context).loadBannerList(table(bannerName));
                    }

                    @Override
                    public boolean clickBanner(final Context context, final String bannerName, final BannerManager.BannerData data) {
                        // The click is recorded off the main thread. The method returns false at
                        // once, without waiting for the result.
                        HaUtil.runInBackground(() -> new BannerDB(context).clickBanner(data.idx, table(bannerName)));
                        return false;
                    }
                };
            }

            // the local tables of LocalCashDB and LocalChattingDB
            @Override
            public SQLiteHelper.Config getSQLiteHelperConfig() {
                // Field order is column order. priority and type are integers; every other column
                // is text.
                return new SQLiteHelper.Config("MobiDB.db", 10,
                        new Table("mobi_cash", text("idx"), text("name"), text("url"), text("img"), text("cache"),
                                text("right_action"), text("right_icon"), text("right_text"), text("left_action"),
                                text("left_icon"), text("left_text"), text("package_name"),
                                new Field("priority", Field.TYPE_INTEGER), text("visible_rule"), text("visible")),
                        new Table("mobi_chatting", text("userid"), text("usernick"), text("contents"),
                                new Field("type", Field.TYPE_INTEGER), text("reg_date")));
            }
        }.installedPackage((context, packageName, isReplace) -> {
            // an update is no install; InstallReceiver asks before it records the package, so this tells a reinstall
            if (isReplace) return;
            // Read once and given to both the local checks and the server report, so the two agree
            // on whether the install is new.
            final boolean isInstalledBefore = HaUtil.isInstalledOnce(context, packageName);
            // The local checks run on the calling thread; only the server report is sent in the
            // background.
            completeInstallChecks(context, packageName, isInstalledBefore);
            HaUtil.runInBackground(() -> new PublicDB(context).installApp(packageName, isInstalledBefore));
        }).lockScreen(this, getString(R.string.app_name), getString(R.string.lock_screen_notification), true,
                new HungryAppConfig.OnScreenStateChangedListener() {
                    @Override
                    public void onScreenStateChanged(Context context, boolean screenOn) {
                        // the lock screen comes up when the screen goes off, ready for the next wake
                        if (!screenOn) LockScreenActivity.start(context);
                    }
                }));
    }

    /**
     * An install that the lock screen's install item (mobi_install_check_data) or a special coupon's download
     * mission (download_mission_1_json / _2_json) sent the user to: its item's points are saved, or its
     * mission completed, and the check is cleared.
     */
    private static void completeInstallChecks(Context context, String packageName, boolean isInstalledBefore) {
        // The three checks are independent, so an install naming the same package in more than one
        // completes each of them.
        JSONObject cash = installCheck(context, AppConfig.PREF_MOBI_INSTALL_CHECK_DATA, packageName);
        // A missing direction counts as 0.
        if (cash != null) CashData.saveCash(context, cash.optString("idx"), cash.optInt("direction", 0), isInstalledBefore);
        JSONObject down1 = installCheck(context, AppConfig.PREF_DOWNLOAD_MISSION_1_JSON, packageName);
        if (down1 != null) SpecialData.updateMission(context, MissionData.MISSION_TYPE_DOWNLOAD1, down1.optString("idx"), "1");
        JSONObject down2 = installCheck(context, AppConfig.PREF_DOWNLOAD_MISSION_2_JSON, packageName);
        if (down2 != null) SpecialData.updateMission(context, MissionData.MISSION_TYPE_DOWNLOAD2, down2.optString("idx"), "1");
    }

    /** The check saved under the key, cleared, when it names the package; else null. */
    private static JSONObject installCheck(Context context, String key, String packageName) {
        try {
            // A cleared check holds "", which fails to parse and gives null here.
            JSONObject json = new JSONObject(PreferenceUtil.with(context).get(key));
            // A check naming another package is left in place for that package's install.
            if (!packageName.equals(json.optString("packageName"))) return null;
            // Cleared before returning, so the same check never completes twice.
            PreferenceUtil.with(context).put(key, "");
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    private static Field text(String name) {
        return new Field(name, Field.TYPE_TEXT);
    }

    /** The intro banners are the table the older intro code read, mobi_event_intro; others go by their name. */
    private static String table(String bannerName) {
        // For example, TYPE_INTRO reads "mobi_event_intro", and any other name such as "close"
        // reads the table "close".
        return BannerManager.TYPE_INTRO.equals(bannerName) ? "mobi_event_intro" : bannerName;
    }
}
