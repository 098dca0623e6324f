package com.ha.mobi.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.ha.HungryAppSdk;
import com.ha.adbox.sdk.ADBoxAd;
import com.ha.mobi.AppConfig;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.data.LoginData;
import com.ha.mobi.db.PublicDB;
import com.ha.template.BaseConfirm;
import com.ha.template.BaseDialog;
import com.ha.util.HaUtil;
import com.ha.util.PreferenceUtil;
import com.ha.util.ResponseHelper;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.liveops.IgawLiveOps;

/**
 * The app's helpers: the login state, the function switches, the ad walls, and the SDK's
 * generic helpers (HaUtil) under the names the app calls them by.
 */
public class MobiUtil {

    /**
     * The key the user id is stored with under the preference "id" (LoginActivity.loginComplete).
     */
    private static final String USER_ID_KEY = "YOUR_CIPHER_KEY";

    /**
     * This is shown when a function is off locally, and when the server refuses without a msg.
     */
    private static final String FUNCTION_DISABLED_MSG = "현재 이용하실 수 없는 기능입니다.";

    private static final String NO_NICK_NAME_MSG = "닉네임을 먼저 설정해주세요.\n설정 화면에서 닉네임을 설정할 수 있습니다.";

    // 로그인 정보

    /**
     * Reads the stored user id back (decrypted), sets MobiApplication.USER_ID to it and returns it;
     * an empty preference gives "" (no user). An id stored unencrypted is returned as stored.
     */
    public static String getUserId(Context context) {
        String id = PreferenceUtil.with(context).get(AppConfig.PREF_USER_ID, "");
        if (!TextUtils.isEmpty(id)) {
            try {
                // This must be the key the id was stored with. Otherwise decrypt fails and the
                // stored text comes back unchanged.
                id = AES256Cipher.decrypt(id, USER_ID_KEY);
            } catch (Exception e) {
                // 암호화에 실패하여 그대로 저장된 아이디
            }
        }
        // This is set even when empty, so reading with no stored user clears the cached id.
        MobiApplication.USER_ID = id;
        return id;
    }

    /**
     * Copies the login reply into the app-wide fields only; nothing is written to preferences
     * here.
     */
    public static void initLoginData(LoginData data) {
        MobiApplication.USER_ID = data.userId;
        MobiApplication.USER_NICK = data.usernick;
        MobiApplication.PhoneNum = data.phoneNum;
        MobiApplication.GCM_ID = data.gcmId;
        MobiApplication.RESTRICT_DATE = data.restrictsDate;
        MobiApplication.AUTH_SMS = data.phoneAuth;
        MobiApplication.AUTO_RESERVE = data.autoReserve;
    }

    /**
     * Returns true when a nick is set. Otherwise it shows the prompt and returns false, so callers
     * can stop there.
     */
    public static boolean hasNickName(Activity activity) {
        // Only the cached nick from initLoginData is checked; null and "" both count as no nick.
        if (!TextUtils.isEmpty(MobiApplication.USER_NICK)) return true;
        showDialog(activity, NO_NICK_NAME_MSG);
        return false;
    }

    public static boolean isNotificationEnabled(Context context) {
        // Push is on until the user turns it off.
        return PreferenceUtil.with(context).get(AppConfig.PREF_PUSH_ENABLE, true);
    }

    // 기능 on/off

    /**
     * A function is on unless the server's func_onoff (LoadValueTask) switches it off with "0".
     */
    public static boolean isEnableFunction(String function) {
        // A missing entry (null) counts as on. Only the exact string "0" turns a function off.
        return !"0".equals(MobiApplication.FUNCTION_ONOFF_TABLE.get(function));
    }

    /**
     * Runs listener when the function is on, locally and on the server; otherwise shows the
     * server's message, or the app's.
     */
    public static void checkFunction(final Activity activity, final String function, final ResponseHelper.OnSuccessedListener listener) {
        // The local switch is checked first, so a function known to be off costs no server call.
        if (!isEnableFunction(function)) {
            showDialog(activity, FUNCTION_DISABLED_MSG);
            return;
        }
        parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Object... params) {
                // This runs off the main thread. b may be null when the server gave no answer.
                return new PublicDB(activity).isEnableFunction(function);
            }

            @Override
            protected void onPostExecute(Bundle b) {
                // The screen may have closed during the request, and then nothing is shown.
                if (!canPostExecute(activity)) return;
                // A reply without msg, or no reply at all, falls back to the app's own message.
                String msg = b == null ? null : b.getString("msg");
                ResponseHelper.with(activity)
                        .failed(ResponseHelper.ALERT_TYPE_DIALOG, TextUtils.isEmpty(msg) ? FUNCTION_DISABLED_MSG : msg)
                        .completed(listener)
                        .execute(b);
            }
        });
    }

    // 광고 (IGAWorks, 앱팡)

    public static void initIgawInOnCreate(Context context) {
        IgawLiveOps.initialize(context);
    }

    /**
     * @param type 0: IGAWorks 오퍼월, 1: 앱팡 오퍼월
     */
    public static void showOfferwall(Activity activity, int type) {
        IgawAdpopcorn.openOfferWall(activity); // both offerwalls are ad services: the ad stand-in answers for each
    }

    // 광고박스 (ADBoxAd.init in SplashActivity loads its spots; the ads get the signed-in user)

    public static void showAdWall(Activity activity) {
        // ADBoxAd gets the current id before each show. getUserId also refreshes
        // MobiApplication.USER_ID.
        ADBoxAd.setUserId(activity, getUserId(activity));
        ADBoxAd.show(activity, "adwall");
    }

    public static void showAdPlay(Activity activity) {
        ADBoxAd.setUserId(activity, getUserId(activity));
        ADBoxAd.show(activity, "adplay");
    }

    public static WebView initWebView(Activity activity, WebView webView, View loadingView, SwipeRefreshLayout swipeRefresh, View progressbarFullScreen) {
        webView.getSettings().setJavaScriptEnabled(true);
        HungryAppSdk.config.onInitializeWebView(activity, webView, loadingView, swipeRefresh, progressbarFullScreen);
        return webView;
    }

    public static WebView initWebView(Activity activity, WebView webView, View loadingView) {
        // The SDK gets null for both the swipe refresh and the full-screen progress bar.
        return initWebView(activity, webView, loadingView, null, null);
    }

    /** The SDK's set-up, then the screen's own client. */
    public static WebView initWebView(Activity activity, WebView webView, View loadingView, android.webkit.WebViewClient client) {
        // The client is set after the SDK's set-up, so it replaces any client the SDK set there.
        initWebView(activity, webView, loadingView);
        webView.setWebViewClient(client);
        return webView;
    }

    // HaUtil

    public static void parallelExecuteAsyncTask(AsyncTask task) {
        // These methods only forward to HaUtil with the same arguments; the behaviour is HaUtil's.
        HaUtil.parallelExecuteAsyncTask(task);
    }

    public static void runInBackground(Runnable action) {
        HaUtil.runInBackground(action);
    }

    public static boolean canPostExecute(Context context) {
        return HaUtil.canPostExecute(context);
    }

    public static boolean canPostExecute(View view) {
        return HaUtil.canPostExecute(view);
    }

    public static Dialog showDialog(Activity activity, String message) {
        return HaUtil.showDialog(activity, message);
    }

    public static Dialog showDialog(Activity activity, String message, BaseDialog.OnOkClickListener listener) {
        return HaUtil.showDialog(activity, message, listener);
    }

    public static Dialog showDialog(Activity activity, String message, String title, String button) {
        return HaUtil.showDialog(activity, message, title, button);
    }

    public static Dialog showConfirm(Activity activity, String message, BaseConfirm.OnConfirmListener listener) {
        return HaUtil.showConfirm(activity, message, listener);
    }

    public static Dialog showProgressDialog(Activity activity, String message) {
        return HaUtil.showProgressDialog(activity, message);
    }

    public static Dialog showProgressDialog(Activity activity, String message, boolean isCancelable) {
        return HaUtil.showProgressDialog(activity, message, isCancelable);
    }

    public static void dismiss(DialogInterface dialog) {
        HaUtil.dismiss(dialog);
    }

    public static void open(Context context, String url) {
        HaUtil.open(context, url);
    }

    public static void openInLockScreen(Context context, String url) {
        HaUtil.openInLockScreen(context, url);
    }

    public static void initStrictMode() {
        HaUtil.initStrictMode();
    }

    public static boolean isInstalled(Context context, String packageName) {
        return HaUtil.isInstalled(context, packageName);
    }

    public static boolean isInstalledOnce(Context context, String packageName) {
        return HaUtil.isInstalledOnce(context, packageName);
    }

    public static String toPackageName(String url) {
        return HaUtil.toPackageName(url);
    }

    public static void runApp(Context context, String packageName) {
        HaUtil.runApp(context, packageName);
    }

    public static int getAppVersion(Context context) {
        return HaUtil.getAppVersion(context);
    }

    public static String getAppVersionName(Context context) {
        return HaUtil.getAppVersionName(context);
    }

    public static String getGooglePlayVersion(Context context) {
        return HaUtil.getGooglePlayVersion(context);
    }

    public static String getGoogleAdId(Context context) {
        return HaUtil.getGoogleAdId(context);
    }

    public static String getMACAddress(Context context) {
        return HaUtil.getMACAddress(context);
    }

    public static String encrypt(String value) {
        return HaUtil.encrypt(value);
    }

    public static boolean isNetworkConnected(Context context) {
        return HaUtil.isNetworkConnected(context);
    }

    public static boolean isScreenOn(Context context) {
        return HaUtil.isScreenOn(context);
    }

    public static void vibrate(Context context, long[] pattern) {
        HaUtil.vibrate(context, pattern);
    }

    public static void share(Context context, String message) {
        HaUtil.share(context, message);
    }

    public static Context applyAndroidTheme(Context context) {
        return HaUtil.applyAndroidTheme(context);
    }

    public static void hideKeypad(Context context) {
        HaUtil.hideKeypad(context);
    }

    public static void clearIntent(Activity activity) {
        HaUtil.clearIntent(activity);
    }

    public static void clearAllIntentExtras(Activity activity) {
        HaUtil.clearIntent(activity);
    }
}
