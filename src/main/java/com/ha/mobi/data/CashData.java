/*
 * Models one lock-screen cash entry and the shared lock-screen Config, and drives their refresh
 * and the user's actions on them. update() runs on a worker thread. It reads a JSON payload from
 * CashDB and saves its "config" part to preferences under lockscreen_config, after downloading the
 * default image so the local path can be kept. It then replaces the local list through LocalCashDB
 * and preloads images. onTrigger() dispatches an action on an entry, and saveCash() calls update()
 * again after a successful response, so each successful credit refreshes the stored data.
 */
package com.ha.mobi.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.ha.mobi.db.CashDB;
import com.ha.mobi.db.LocalCashDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.util.BundleUtil;
import com.ha.util.PreferenceUtil;
import com.ha.util.ResponseHelper;
import com.ha.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashData {

    /**
     * Action names that onTrigger matches case-insensitively; runAction instead compares the
     * server-returned action to "install" exactly.
     */
    public static final String ACTION_UNLOCK = "unlock";
    public static final String ACTION_OPEN = "open";
    public static final String ACTION_INSTALL = "install";

    public static final String VISIBLE_RULE_ONE_TIME = "one_time"; // 1회만 출현
    public static final String VISIBLE_RULE_UNTIL_UP = "until_up"; // 위로 한번 올렸을 때 까지
    public static final String VISIBLE_RULE_UNTIL_LEFT = "until_left"; // 왼쪽으로 한번 드래그 했을 때 까지
    public static final String VISIBLE_RULE_UNTIL_RIGHT = "until_right"; // 오른쪽으로 한번 드래그 했을 때 까지
    public static final String VISIBLE_RULE_INSTALLED = "installed"; //이미 설치한적 있다면 보이기
    public static final String VISIBLE_RULE_NOT_INSTALLED = "not_installed"; //설치한적 없다면 보이기
    public static final String VISIBLE_RULE_HAS_INSTALLATION_HISTORY = "has_installation_history"; //설치 이력이 있다면 보이기
    public static final String VISIBLE_RULE_NO_INSTALLATION_HISTORY = "no_installation_history"; //설치 이력이 없다면 보이기

    /**
     * Server key for the entry; it is the key used when hiding the entry in LocalCashDB and is
     * sent with saveCash and actionCash.
     */
    public String idx;
    public String name;
    public String url;
    public String img;
    /**
     * Local file path; only valueOf(Bundle) fills it, the JSON parser never does.
     */
    public String cache;
    public String rightAction;
    public String rightIcon;
    public String rightText;
    public String leftAction;
    public String leftIcon;
    public String leftText;
    public String packageName; // 어플 설치 여부 확인하기 위해 사용
    public String visibleRule; // 광고 링크로 접근 후, "최초" 1회 visible = false 될 조건

    /**
     * Higher values sort first in sortAtPriority; both parsers default it to 10 when it is
     * missing.
     */
    public int priority;
    public int placeholder = 0;
    /**
     * Stored as "1" or "0" by toContentValue; the JSON parser treats only the string "1" as true.
     */
    public boolean visible = true;

    /**
     * Refreshes config and list in the background. Preferences and LocalCashDB are only written
     * when the payload parses, so an empty or malformed payload leaves the previous data in place.
     */
    public static void update(final Context context) {

        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Void>() {

            @Override
            protected Void doInBackground(Object... params) {

                final CashDB cashDB = new CashDB(context);
                final String received = cashDB.loadCash();

                if(TextUtils.isEmpty(received)) return null;

                JSONObject object = null;

                try {
                    object = new JSONObject(received);
                } catch(JSONException e) {
                    e.printStackTrace();
                }

                // A parse failure is only logged; the null object then stops the refresh here.
                if(object == null) return null;

                /**
                 * 설정 저장
                 */
                String lockScreenConfig = object.optString("config");
                if(!TextUtils.isEmpty(lockScreenConfig)) {

                    // Config.valueOf returns null when the string is not a JSON object; in that
                    // case the raw string is still saved below.
                    final Config config = Config.valueOf(lockScreenConfig);
                    if(config != null && !TextUtils.isEmpty(config.defaultImg)) {
                        // Blocks this worker thread until Glide has the image at display size, so
                        // its local path can be stored in the config's cache field.
                        config.cache = downloadImage(context, config.defaultImg);
                        if(config.cache != null) {
                            // Re-serialised only when the download succeeds. toJson writes just
                            // the known Config fields, so any other keys in the server config are
                            // dropped from the stored copy. When the download fails, the server
                            // string is stored unchanged.
                            lockScreenConfig = config.toJson();
                        }
                    }

                    PreferenceUtil.with(context).put("lockscreen_config", lockScreenConfig);
                }

                /**
                 * 광고 저장
                 */
                final ArrayList<CashData> listData = CashData.listOf(object.optString("list"));
                // listOf returns null for a missing, empty or non-array "list", and the local rows
                // are then left as they were. An empty array still reaches LocalCashDB.update as
                // an empty list.
                if(listData != null) {
                    LocalCashDB.with(context).update(listData);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);

                // Reads the config back from preferences rather than reusing the one built above.
                // This means it also runs when the payload had no config, using whatever was saved
                // earlier.
                final Config config = getConfig(context);
                if(config == null) return;

                if(!TextUtils.isEmpty(config.cache)) {
                    // Warms Glide's cache with the downloaded default image and the background URL
                    // at display size, so the lock screen can show them without another fetch.
                    preloadImage(context.getApplicationContext(), new File(config.cache));
                }
                if(!TextUtils.isEmpty(config.background)) {
                    preloadImage(context.getApplicationContext(), config.background);
                }
            }
        });

    }

    /**
     * Each array element is read as a string and parsed by valueOf. Elements that are not JSON
     * objects yield null and are skipped, so the result can be shorter than the array. Returns
     * null, not an empty list, when the input is empty or not a JSON array.
     */
    public static ArrayList<CashData> listOf(final String received) {

        if(TextUtils.isEmpty(received)) return null;

        JSONArray array = null;

        try {
            array = new JSONArray(received);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        if(array == null) return null;

        final ArrayList<CashData> listData = new ArrayList<CashData>();

        for(int i = 0; i < array.length(); ++i) {
            final CashData data = CashData.valueOf(array.optString(i));
            if(data != null) listData.add(data);
        }

        return listData;
    }

    /**
     * Maps the server keys cash_name, cash_url and cash_img onto the short field names. Missing
     * string keys become "" rather than null, so toContentValue writes every text column for
     * entries built here. Example: {"idx":"7","visible":"0"} gives priority 10, visibleRule "" and
     * visible false, and a visible of "true" also gives false.
     */
    public static CashData valueOf(final String received) {

        if(TextUtils.isEmpty(received)) return null;

        JSONObject object = null;

        try {
            object = new JSONObject(received);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        if(object == null) return null;

        final CashData data = new CashData();
        data.idx = object.optString("idx");
        data.name = object.optString("cash_name");
        data.url = object.optString("cash_url");
        data.img = object.optString("cash_img");
        data.rightAction = object.optString("right_action");
        data.rightIcon = object.optString("right_icon");
        data.rightText = object.optString("right_text");
        data.leftAction = object.optString("left_action");
        data.leftIcon = object.optString("left_icon");
        data.leftText = object.optString("left_text");
        data.packageName = object.optString("package_name");
        data.priority = object.optInt("priority", 10);
        data.visibleRule = object.optString("visible_rule", "");
        data.visible = object.optString("visible", "1").equals("1");

        return data;
    }

    /**
     * Accepts both the short keys (name, url, img) and the server keys (cash_name, cash_url,
     * cash_img), preferring the short key when it is non-empty. Unlike the JSON parser, missing
     * keys stay null here. Returns null only for a null bundle.
     */
    public static CashData valueOf(final Bundle bundle) {

        if(bundle == null) return null;

        final CashData data = new CashData();
        data.idx = bundle.getString("idx");
        data.name = bundle.getString("name");
        if(TextUtils.isEmpty(data.name)) data.name = bundle.getString("cash_name");
        data.url = bundle.getString("url");
        if(TextUtils.isEmpty(data.url)) data.url = bundle.getString("cash_url");
        data.img = bundle.getString("img");
        if(TextUtils.isEmpty(data.img)) data.img = bundle.getString("cash_img");
        data.cache = bundle.getString("cache");
        data.rightAction = bundle.getString("right_action");
        data.rightIcon = bundle.getString("right_icon");
        data.rightText = bundle.getString("right_text");
        data.leftAction = bundle.getString("left_action");
        data.leftIcon = bundle.getString("left_icon");
        data.leftText = bundle.getString("left_text");
        data.packageName = bundle.getString("package_name");
        // The same defaults as the JSON parser are passed: priority 10, visible true.
        data.priority = BundleUtil.getInt(bundle, "priority", 10);
        data.visibleRule = bundle.getString("visible_rule");
        data.visible = BundleUtil.getBoolean(bundle, "visible", true);

        return data;
    }

    /**
     * Builds a row using the same column names valueOf(Bundle) reads first. Null fields are left
     * out rather than written as null. Priority and visible are always written, with visible
     * stored as "1" or "0".
     */
    public ContentValues toContentValue() {

        final ContentValues value = new ContentValues();
        if(idx != null) value.put("idx", idx);
        if(name != null) value.put("name", name);
        if(url != null) value.put("url", url);
        if(img != null) value.put("img", img);
        if(cache != null) value.put("cache", cache);
        value.put("priority", priority);
        if(rightAction != null) value.put("right_action", rightAction);
        if(rightIcon != null) value.put("right_icon", rightIcon);
        if(rightText != null) value.put("right_text", rightText);
        if(leftAction != null) value.put("left_action", leftAction);
        if(leftIcon != null) value.put("left_icon", leftIcon);
        if(leftText != null) value.put("left_text", leftText);
        if(packageName != null) value.put("package_name", packageName);
        if(visibleRule != null) value.put("visible_rule", visibleRule);
        value.put("visible", visible ? "1" : "0");

        return value;
    }

    /**
     * Downloads the URL through Glide's downloadOnly at display size and returns the cached file's
     * absolute path. future.get() blocks until the download ends, so this belongs on a worker
     * thread, as in update(). Returns null for an empty URL or when the download throws.
     */
    public static String downloadImage(final Context context, final String urlString) {

        if(TextUtils.isEmpty(urlString)) return null;

        final FutureTarget<File> future = (
                Glide.with(context).load(urlString)
                        .downloadOnly(
                                ViewUtil.getDisplayWidth(context),
                                ViewUtil.getDisplayHeight(context)
                        )
        );

        File file = null;

        try {
            file = future.get();
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(file == null) {
            return null;
        }

        return file.getAbsolutePath();
    }

    /**
     * Starts an asynchronous Glide load at display size to warm the cache. Does nothing when
     * MobiUtil.canPostExecute rejects the context.
     */
    public static void preloadImage(final Context context, final File file) {

        if(!MobiUtil.canPostExecute(context)) return;

        Glide.with(context).load(file).preload(
                ViewUtil.getDisplayWidth(context),
                ViewUtil.getDisplayHeight(context)
        );
    }

    /**
     * Same as the File overload, but for a remote URL such as the config background.
     */
    public static void preloadImage(final Context context, final String urlString) {

        if(!MobiUtil.canPostExecute(context)) return;

        Glide.with(context).load(urlString).preload(
                ViewUtil.getDisplayWidth(context),
                ViewUtil.getDisplayHeight(context)
        );
    }

    /**
     * Sorts the passed list in place, by priority in descending order, after shuffling it.
     * Collections.sort is stable, so entries of equal priority keep their shuffled order. For
     * example, priorities [5, 10, 10] always end as 10, 10, 5, with the two 10s in random order.
     */
    public static void sortAtPriority(final ArrayList<CashData> listData) {
        Collections.shuffle(listData);
        Collections.sort(listData, new Comparator<CashData>() {
            @Override
            public int compare(CashData lhs, CashData rhs) {
            	// Comparing rhs to lhs reverses the natural order, so the higher priority comes
            	// first.
            	return Integer.valueOf(rhs.priority).compareTo(lhs.priority);
            }
        });
    }

    /**
     * Parsed fresh from preferences on each call; returns null when no config has been saved or
     * the saved one does not parse.
     */
    public static Config getConfig(final Context context) {
        return Config.load(context);
    }

    /**
     * Handles a user action on an entry for a swipe direction (-1, 0 or 1, as matched in
     * updateUntilVisible) and runs done when finished. The install/open branch returns early and
     * runs done later from runOpenAction. Every other path applies the visibility rule and runs
     * done synchronously.
     */
    public static void onTrigger(
            final Activity context,
            final CashData cash,
            final String action,
            final int direction,
            final Runnable done
    ) {

        // A null entry still runs done, so the caller's flow continues.
        if(cash == null) {
            if(done != null) done.run();
            return;
        }

        // An empty action skips dispatch, but the visibility rule and done below still run.
        if(!TextUtils.isEmpty(action)) {
            if(ACTION_UNLOCK.equalsIgnoreCase(action)) {
                // With no network connection no credit request is sent; the visibility update and
                // done still run.
                if(MobiUtil.isNetworkConnected(context))
                    saveCash(context, cash.idx, direction);
            } else if(ACTION_INSTALL.equalsIgnoreCase(action) ||
                    ACTION_OPEN.equalsIgnoreCase(action)) {

                // Asks the server for the target through actionCash while a progress dialog is
                // shown. The response bundle then goes to ResponseHelper, and its three listeners
                // below are the only places this branch calls runOpenAction, and with it done.
                MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<Bundle>(
                        context, "정보를 불러오는 중입니다...") {

                    @Override
                    protected Bundle doInBackground(Object... params) {
                        final CashDB cashDB = new CashDB(context);
                        return cashDB.actionCash(cash.idx, direction);
                    }

                    @Override
                    protected void onPostExecute(final Bundle bundle) {
                        super.onPostExecute(bundle);
                        ResponseHelper.with(context)
                                .failedAlertType(-1)
                                .confirmEvent(new ResponseHelper.OnConfirmEventListener() {

                                    @Override
                                    public boolean onConfirmEvent(final Context context,
                                                                  final DialogInterface dialog,
                                                                  final ConfirmEvent event, final int which,
                                                                  final Bundle bundle) {
                                        // Only a YES confirmation opens the target; any other
                                        // answer returns false.
                                        if(event == ConfirmEvent.YES) {
                                            runOpenAction(context, cash, bundle, direction, done);
                                            return true;
                                        }
                                        return false;
                                    }
                                })
                                .dialogEvent(new ResponseHelper.OnDialogEventListener() {

                                    @Override
                                    public boolean onDialogEvent(final Context context,
                                                                 final DialogInterface dialog,
                                                                 final DialogEvent event, final int which,
                                                                 final Bundle bundle) {
                                        runOpenAction(context, cash, bundle, direction, done);
                                        return true;
                                    }
                                })
                                .completed(new ResponseHelper.OnCompletedListener() {

                                    @Override
                                    public void onCompleted(final Context context, final int alertType,
                                                            final int responseCode, final Bundle bundle) {
                                        if(cash == null) {
                                            return;
                                        }
                                        // A response code other than 1 opens the target directly
                                        // from the returned bundle.
                                        if(responseCode != 1) {
                                            runOpenAction(context, cash, bundle, direction, done);
                                        }
                                    }
                                }).execute(bundle);
                    }
                });
                // Returns before the common tail, so done does not run before the server answer
                // arrives.
                return;
            } else {
                // Any action that matches none of the three constants is passed as it is to
                // openInLockScreen.
                MobiUtil.openInLockScreen(context, action); // 스폰서 URL
            }
        }

        updateUntilVisible(context, cash, direction);
        if(done != null) done.run();
    }

    /**
     * Takes url, action and package_name from the server response, applies the visibility rule,
     * opens the URL through runAction and finally runs done. The bundle must be non-null here.
     */
    private static void runOpenAction(
            final Context context,
            final CashData cash,
            final Bundle bundle,
            final int direction,
            final Runnable done
    ) {
        final String url = bundle.getString("url");
        final String action = bundle.getString("action");
        final String packageName = bundle.getString("package_name");

        updateUntilVisible(context, cash, direction);
        runAction(context, cash, action, direction, url, packageName);
        if(done != null) done.run();
    }

    /**
     * Hides an entry in LocalCashDB after the swipe its rule names: direction -1 matches until_up,
     * 0 matches until_left and 1 matches until_right. Example: an entry with the rule until_left
     * swiped with direction 0 gets visible=false, while the same entry swiped with direction 1 is
     * unchanged. Other rules, and entries without an idx or a rule, are left alone here.
     */
    private static void updateUntilVisible(
            final Context context,
            final CashData cash,
            final int direction
    ) {

        if(cash == null || TextUtils.isEmpty(cash.idx) || TextUtils.isEmpty(cash.visibleRule))
            return;

        if((direction == -1 && cash.visibleRule.equals(VISIBLE_RULE_UNTIL_UP)) ||
                (direction == 0 && cash.visibleRule.equals(VISIBLE_RULE_UNTIL_LEFT)) ||
                (direction == 1 && cash.visibleRule.equals(VISIBLE_RULE_UNTIL_RIGHT))) {
            LocalCashDB.with(context).updateVisible(cash.idx, false);
        }
    }

    /**
     * Opens url on the lock screen, and does nothing when action or url is empty. For the exact
     * action "install" with an idx and a package name, it first stores {idx, packageName,
     * direction} as JSON under the preference mobi_install_check_data.
     */
    private static void runAction(
            final Context context,
            final CashData cash,
            final String action,
            final int direction,
            final String url,
            final String packageName
    ) {

        if(cash == null || TextUtils.isEmpty(action) || TextUtils.isEmpty(url)) return;

        if("install".equals(action) &&
                cash != null &&
                !TextUtils.isEmpty(cash.idx) &&
                !TextUtils.isEmpty(packageName)
        ) {
            JSONObject object = new JSONObject();
            try {
                object.put("idx", cash.idx);
                object.put("packageName", packageName);
                object.put("direction", direction);
            } catch(JSONException e) {
                e.printStackTrace();
            }

            PreferenceUtil.with(context).put("mobi_install_check_data", object.toString());
        }

        MobiUtil.openInLockScreen(context, url);
    }

    /**
     * Credits the entry with isInstalled set to false.
     */
    public static void saveCash(final Context context, final String idx, final int direction) {
        saveCash(context, idx, direction, false);
    }

    /**
     * Sends the credit request for idx and direction on a worker thread. The application context
     * is used for the task and the response handling, so neither holds on to the passed context.
     * Responses are handled without any alert, and only a successful response triggers update(),
     * which reloads config and list.
     */
    public static void saveCash(
            final Context context,
            final String idx,
            final int direction,
            final boolean isInstalled
    ) {

        final Context fContext = context.getApplicationContext();

        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {

            @Override
            protected Bundle doInBackground(Object... params) {
                final CashDB cashDB = new CashDB(fContext);
                return cashDB.saveCash(idx, direction, isInstalled);
            }

            @Override
            protected void onPostExecute(final Bundle bundle) {
                super.onPostExecute(bundle);

                ResponseHelper.with(fContext).noAlert()
                        .completed(new ResponseHelper.OnSuccessedListener() {

                            @Override
                            public void onSuccessed(final Context context, final int responseCode, final Bundle bundle) {
                                CashData.update(context);
                            }
                        }).execute(bundle);
            }
        });

    }

    /**
     * Lock-screen settings shared by all entries: background, top bar, default left and right
     * icon, action and text, and defaultImg with its downloaded local path in cache. Stored as
     * JSON in preferences under lockscreen_config.
     */
    public static class Config {

        public String background;
        public String appMenuIcon;
        public String topIcon;
        public String topAction;
        public String topText;
        public String defaultImg;
        public String cache;
        public String defaultRightIcon;
        public String defaultRightAction;
        public String defaultRightText;
        public String defaultLeftIcon;
        public String defaultLeftAction;
        public String defaultLeftText;

        public static Config load(final Context context) {
            return valueOf(PreferenceUtil.with(context).get("lockscreen_config"));
        }

        /**
         * Missing keys are read as null, so toJson's putOpt leaves them out again and a load and
         * save round trip keeps absent keys absent. Returns null for empty or non-object input.
         */
        public static Config valueOf(final String received) {

            if(TextUtils.isEmpty(received)) return null;

            JSONObject object = null;

            try {
                object = new JSONObject(received);
            } catch(JSONException e) {
                e.printStackTrace();
            }

            if(object == null) return null;

            final Config config = new Config();
            config.background = object.optString("background", null);
            config.appMenuIcon = object.optString("app_menu_icon", null);
            config.topIcon = object.optString("top_icon", null);
            config.topAction = object.optString("top_action", null);
            config.topText = object.optString("top_text", null);
            config.defaultImg = object.optString("default_img", null);
            config.cache = object.optString("cache", null);
            config.defaultRightAction = object.optString("default_right_action", null);
            config.defaultRightIcon = object.optString("default_right_icon", null);
            config.defaultRightText = object.optString("default_right_text", null);
            config.defaultLeftAction = object.optString("default_left_action", null);
            config.defaultLeftIcon = object.optString("default_left_icon", null);
            config.defaultLeftText = object.optString("default_left_text", null);

            return config;
        }

        /**
         * Writes the same keys that valueOf reads. A JSONException is only logged, and the partly
         * filled object is still returned.
         */
        public String toJson() {

            JSONObject object = new JSONObject();
            try {
                object.putOpt("background", background);
                object.putOpt("app_menu_icon", appMenuIcon);
                object.putOpt("top_icon", topIcon);
                object.putOpt("top_action", topAction);
                object.putOpt("top_text", topText);
                object.putOpt("default_img", defaultImg);
                object.putOpt("cache", cache);
                object.putOpt("default_right_icon", defaultRightIcon);
                object.putOpt("default_right_action", defaultRightAction);
                object.putOpt("default_right_text", defaultRightText);
                object.putOpt("default_left_icon", defaultLeftIcon);
                object.putOpt("default_left_action", defaultLeftAction);
                object.putOpt("default_left_text", defaultLeftText);
            } catch(JSONException e) {
                e.printStackTrace();
            }

            return object.toString();
        }
    }
}
