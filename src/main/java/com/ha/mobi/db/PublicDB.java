/*
 * Collects server requests that are not tied to one feature area: configuration bundles and
 * strings, notices, coupon alerts, push logs, SMS checks, install reports and feature switches.
 * Each method builds a parameter map naming its action and hands it to the inherited send. A few
 * pass their own endpoint as a third argument instead of the default server. Results come back as
 * raw strings or are parsed into Bundles, CouponAlertData, ManagerData lists and similar objects.
 */
package com.ha.mobi.db;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ha.mobi.AppConfig;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.data.CouponAlertData;
import com.ha.mobi.data.GameData;
import com.ha.mobi.data.ManagerData;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.BundleUtil;
import com.ha.util.HaUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PublicDB extends DBManager {

    private static final String TAG = "PublicDB";

    public static final String BUNDLE_KEY_MAIN_ACTIVITY = "main_activity";
    public static final String BUNDLE_KEY_EXTRA_POINT_DIALOG = "extra_point_dialog";

    public PublicDB(Context context) {
        super(context);
    }

    public String getBundleString(String key) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("get", "BUNDLE");
        param.put("what", key);

        return send(param, false);
    }

    /**
     * Makes the same request as getBundleString and parses the reply with BundleUtil.valueOf.
     */
    public Bundle getBundle(String key) {
        String pop = getBundleString(key);

        Bundle bundle = BundleUtil.valueOf(pop);

        return bundle;
    }

    /**
     * Logs the raw response at error level before parsing it with CouponAlertData.valueOf.
     */
    public CouponAlertData getCouponAlert() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("get", "COUPON_ALERT");
        String response = send(param, false);
        Log.e(TAG, "getCouponAlert : "+response);
        return CouponAlertData.valueOf(response);
    }

    /**
     * dataList must not be null. Only entries with a non-empty idx are sent, and the ids go
     * together as one list under the idx key; the request is sent even when that list is empty.
     */
    public void insertCouponAlert(ArrayList<GameData> dataList){
        HashMap<String, Object> param = new HashMap<>();
        param.put("insert", "COUPON_ALERT");
        ArrayList<String> idxs = new ArrayList<>();
        for(int i=0;i<dataList.size();i++){
            if(!TextUtils.isEmpty(dataList.get(i).idx)){
                idxs.add(dataList.get(i).idx);
            }
        }
        param.put("idx", idxs);

        send(param, false);
    }

    public void checkReferrer(String referrer) {
        Log.e(TAG, "checkReferrer");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("check", "REFERRER");
        param.put("referrer", referrer);
        send(param, false);
    }

    public Bundle savePushDetailLog(String type) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("save", "PUSH_DETAIL_LOG");
        param.put("data", type);
        return BundleUtil.valueOf(send(param, true));
    }

    /**
     * Posts to a separate app endpoint given here instead of the default server. package_name and
     * data are sent only when non-empty, and result is sent as its decimal string, so 1 becomes
     * "1".
     */
    public Bundle playApp(String packageName, int result, String data) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("mode", "play_app");
        if (!TextUtils.isEmpty(packageName)) {
            param.put("package_name", packageName);
        }
        param.put("result", result + "");
        if (!TextUtils.isEmpty(data)) {
            param.put("data", data);
        }
        return BundleUtil.valueOf(send(param, true, "http://m.appserver.example/adbox/app/adbox_srv.php"));
    }

    /**
     * cash_idx is optional. screen_on reports, as "1" or "0", whether the screen is on at the
     * moment of the call.
     */
    public Bundle loadPopupPush(String type, String idx, String cashIdx) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("load", "POPUP_PUSH");
        param.put("type", type);
        param.put("idx", idx);
        if (!TextUtils.isEmpty(cashIdx)) {
            param.put("cash_idx", cashIdx);
        }
        param.put("screen_on", (HaUtil.isScreenOn(getContext()) ? "1" : "0"));
        return BundleUtil.valueOf(send(param, false));
    }

    /**
     * Sends the running app version from MobiUtil.getAppVersion with the request.
     */
    public String getNotice() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("load", "NOTICE");
        param.put("app_version", MobiUtil.getAppVersion(getContext()));
        return send(param, false);
    }

    public String setAppVersion(String mobiVersion) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("load", "VERSIONUPDATE");
        param.put("mobi_version", mobiVersion);
        return send(param, true);
    }

    /**
     * Registers the current user for the entry idx. store is the configured AppConfig.APP_STORE as
     * text, and is_installed is "1" or "0".
     */
    public Bundle tryAdvanceRegistration(String idx, boolean isInstalled) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("try", "PARTI");
        param.put("userid", MobiApplication.USER_ID);
        param.put("mobi_idx", idx);
        param.put("store", AppConfig.APP_STORE.toString());
        param.put("is_installed", (isInstalled ? "1" : "0"));
        return BundleUtil.valueOf(send(param, true));
    }

    public String getEventText() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("load", "DBEVENTTEXT");
        return send(param, false);
    }

    /**
     * 서버에 해당 기능의 사용 가능 여부를 확인한다.
     *
     * @param function 기능 이름
     * @return Bundle
     */
    public Bundle isEnableFunction(String function) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("check", "FUNCTION");
        param.put("userid", MobiApplication.USER_ID);
        param.put("function", function);
        param.put("app_version", MobiUtil.getAppVersion(getContext()));
        return BundleUtil.valueOf(send(param, true));
    }

    public void updateVisit() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("load", "event333_visit");
        param.put("userid", MobiApplication.USER_ID);
        send(param, true);
    }

    /**
     * 서버에서 key 에 해당하는 문자열을 가져온다. 없으면 빈 문자열.
     */
    public String getString(String key) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("get", "STRING");
        param.put("what", key);
        // The text is taken from the msg field of the parsed reply.
        Bundle bundle = BundleUtil.valueOf(send(param, false));
        if (bundle != null) {
            if (!TextUtils.isEmpty(bundle.getString("msg"))) {
                return bundle.getString("msg");
            }
        }
        return "";
    }

    public Bundle completeSurvey(String idx) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("complete", "FGT_SURVEY");
        param.put("userid", MobiApplication.USER_ID);
        param.put("idx", idx);
        return BundleUtil.valueOf(send(param, false));
    }

    /**
     * 담당자 목록
     */
    public ArrayList<ManagerData> getManagerList() {
        // Uses the same load=ADMIN action as MemberDB.getAdmin, but adds the user id and parses
        // the reply into a list with ManagerData.listOf.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("load", "ADMIN");
        param.put("userid", MobiApplication.USER_ID);
        return ManagerData.listOf(send(param, false));
    }

    /**
     * @param hpno 핸드폰 번호
     */
    public String sendSms(String hpno) {
        // The phone number is encrypted with MobiUtil.encrypt and posted to the SMS endpoint given
        // here. sendSms and authSms differ only in their action key.
        HashMap<String, Object> param = new HashMap<>();
        param.put("send", "SMS");
        param.put("hpno", MobiUtil.encrypt(hpno));
        return send(param, true, "https://www.appserver.example/mobi_sms.php");
    }

    public String authSms(String authHpno) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("auth", "SMS");
        param.put("hpno", MobiUtil.encrypt(authHpno));
        return send(param, true, "https://www.appserver.example/mobi_sms.php");
    }

    /**
     * 자주묻는 질문
     */
    public String getFaqUrl() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("load", "FAQ");
        return send(params, false);
    }

    /**
     * Posts the user id and the restrict date to its own endpoint and returns the raw reply.
     */
    public String getValues() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userid", MobiApplication.USER_ID);
        params.put("restrict_date", MobiApplication.RESTRICT_DATE);
        return send(params, true, "https://www.appserver.example/mobi_value.php");
    }

    /**
     * The action key depends on isAlready: exist=GAME_INSTALL when it is true, update=GAME_INSTALL
     * otherwise. user_id comes from MobiUtil.getUserId rather than USER_ID, and is left out when
     * empty.
     */
    public Bundle installApp(String packageName, boolean isAlready) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put(isAlready ? "exist" : "update", "GAME_INSTALL");
        param.put("pkg_name", packageName);
        String userId = MobiUtil.getUserId(getContext());
        if (!TextUtils.isEmpty(userId)) {
            param.put("user_id", userId);
        }
        return BundleUtil.valueOf(send(param, true));
    }
}
