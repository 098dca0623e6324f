/*
 * Bridge object whose @JavascriptInterface methods a WebView page can call. It reports device, app
 * and network details, reads and writes shared preferences through HaUtil and HaPreferenceUtil,
 * shows toasts, dialogs and progress dialogs, opens links and apps, and copies and shares text.
 * WebView calls these methods off the main thread. So methods that touch the UI or start other
 * components post a Runnable to a Handler, while getters return directly on the calling thread.
 * showProgress and dismissProgress share progressList and touch it only inside runnables posted to
 * the field handler.
 */
package com.ha.adbox.sdk.webkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.ha.adbox.sdk.util.HaPreferenceUtil;
import com.ha.adbox.sdk.util.HaUtil;

import java.util.ArrayList;

public class HaJavaScript {
    private Context mContext;
    /**
     * new Handler() binds to the Looper of the thread running the constructor. The object must
     * therefore be built on a thread with a Looper, normally the main thread, for posted work to
     * run there.
     */
    private Handler handler = new Handler();
    /**
     * Holds each dialog returned by showProgress until dismissProgress removes them in creation
     * order.
     */
    private ArrayList<Dialog> progressList = new ArrayList<>();

    protected Context getContext() {
        return this.mContext;
    }

    public HaJavaScript(Context c) {
        this.mContext = c;
    }

    /**
     * 창닫기
     */
    @JavascriptInterface
    public void finish() {
        handler.post(new Runnable() {
            @JavascriptInterface
            @Override
            public void run() {
                // dismissAll only queues another Runnable, so HaUtil.dismissAll runs after
                // activity.finish() has been called here.
                dismissAll();
                // Finishing applies only when the context is an Activity; otherwise only the
                // dismissal is queued.
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    activity.finish();
                }
            }
        });
    }

    /**
     * 간단하게 표시하기
     */
    @JavascriptInterface
    public void toast(final String msg) {
        toast(msg, 0);
    }

    /**
     * 표시하기
     */
    @JavascriptInterface
    public void toast(final String msg, final int howLong) {
        handler.post(new Runnable() {
            @JavascriptInterface
            @Override
            public void run() {
                // Any howLong below 1 means short; e.g. 0 gives LENGTH_SHORT and 3 gives
                // LENGTH_LONG.
                int val = howLong < 1 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
                Toast.makeText(mContext, msg, val).show();
            }
        });
    }


    @JavascriptInterface
    public int getAndroidVersion(){
        // The platform API level as a number, e.g. 23 on Android 6.0.
        return Build.VERSION.SDK_INT;
    }

    @JavascriptInterface
    public String getIMEI() {
        return HaUtil.getIMEI(mContext);
    }

    @JavascriptInterface
    public String getDeviceName() {
        return HaUtil.getDeviceName();
    }

    @JavascriptInterface
    public String getPhone() {
        return HaUtil.getPhoneNumber(mContext);
    }

    @JavascriptInterface
    public int getAppVersion() {
        return HaUtil.getAppVersion(mContext);
    }

    @JavascriptInterface
    public String getAppVersionName() {
        return HaUtil.getAppVersionName(mContext);
    }
    @JavascriptInterface
    public void runApp(final String packageName) {
        handler.post(new Runnable() {
            @JavascriptInterface
            @Override
            public void run() {
                HaUtil.runApp(mContext, packageName);
            }
        });
    }

    /**
     * 클립보드를 복사하기
     */
    @JavascriptInterface
    public void copy(final String text) {
        handler.post(new Runnable() {
            @JavascriptInterface
            @SuppressLint("NewApi")
            @Override
            public void run() {
                HaUtil.copyText(mContext, text);
            }
        });

    }

    /**
     * android 선택적 sharing
     *
     * @param sub  제목
     * @param text 텍스트
     */
    @JavascriptInterface
    public void share(final String sub, final String text) {
        handler.post(new Runnable() {
            @JavascriptInterface
            @Override
            public void run() {
                HaUtil.share(mContext, sub, text);
            }
        });
    }

    /**
     * 패키지 설치 여부
     *
     * @param packageName 패키지명
     * @return 설치되어 있으면 true 아니면 false
     */
    @JavascriptInterface
    public boolean isInstalled(String packageName) {
        // Runs directly on the calling thread, like the other getters.
        return HaUtil.isInstalled(mContext, packageName);
    }

    /**
     * url 열기
     */
    @JavascriptInterface
    public void open(final String link) {
        handler.post(new Runnable() {
            @JavascriptInterface
            @Override
            public void run() {
                HaUtil.open(mContext, link);
            }
        });
    }

    @JavascriptInterface
    public String getMACAddress() {
        return HaUtil.getMACAddress(mContext);
    }

    @JavascriptInterface
    public String getSharedPreferenceString(String key) {
        // Preference reads and writes skip the handler and pass HaPreferenceUtil's result straight
        // back to the page.
        return HaPreferenceUtil.with(mContext).get(key);
    }

    @JavascriptInterface
    public boolean getSharedPreferenceBoolean(String key, boolean defValue){
        return HaPreferenceUtil.with(mContext).get(key, defValue);
    }

    @JavascriptInterface
    public long getSharedPreferenceLong(String key, long defValue){
        return HaPreferenceUtil.with(mContext).getLong(key, defValue);
    }

    @JavascriptInterface
    public int getSharedPreferenceInt(String key, int defValue){
        return HaPreferenceUtil.with(mContext).getInt(key, defValue);
    }

    @JavascriptInterface
    public boolean putSharedPreferenceString(String key, String value){
        return HaPreferenceUtil.with(mContext).put(key, value);
    }

    @JavascriptInterface
    public boolean putSharedPreferenceBoolean(String key, boolean value){
        return HaPreferenceUtil.with(mContext).put(key, value);
    }
    @JavascriptInterface
    public boolean putSharedPreferenceLong(String key, long value){
        return HaPreferenceUtil.with(mContext).putLong(key, value);
    }
    @JavascriptInterface
    public boolean putSharedPreferenceInt(String key, int value){
        return HaPreferenceUtil.with(mContext).putInt(key, value);
    }


    /**
     * 전체 닫기
     */
    @JavascriptInterface
    public void dismissAll() {
        handler.post(new Runnable() {
            @JavascriptInterface
            @Override
            public void run() {
                // When HaUtil.canPostExecute rejects the context, nothing is closed.
                if(!HaUtil.canPostExecute(mContext)){
                    return;
                }
                HaUtil.dismissAll(mContext);
            }
        });
    }


    @JavascriptInterface
    public void showDialog(final String msg) {
        handler.post(new Runnable() {
            @JavascriptInterface
            @Override
            public void run() {
                // Dialogs need an Activity context. With any other context the call does nothing.
                if (mContext instanceof Activity) {
                    HaUtil.showDialog((Activity) mContext, msg);
                }
            }
        });
    }

    @JavascriptInterface
    public void showProgress(final String msg) {
        handler.post(new Runnable() {
            @JavascriptInterface
            @Override
            public void run() {
                if (mContext instanceof Activity) {
                    // The list is recreated if null so the add below cannot fail.
                    if(null == progressList) {
                        progressList = new ArrayList<>();
                    }
                    // The returned dialog is stored even if null; dismissProgress skips null
                    // entries.
                    progressList.add(HaUtil.showProgressDialog((Activity) mContext, msg, null, false));
                }

            }
        });
    }

    @JavascriptInterface
    public void dismissProgress() {
        handler.post(new Runnable() {
            @JavascriptInterface
            @Override
            public void run() {
                // Works from the head until the list is empty. Null entries and dialogs no longer
                // showing are removed without a dismiss call.
                while (progressList.size() > 0) {
                    Dialog d = progressList.get(0);
                    if (d != null && d.isShowing()) {
                        d.dismiss();
                    }
                    progressList.remove(0);
                }
            }
        });
    }

    @JavascriptInterface
    public String getDeviceId() {
        return HaUtil.getUniqueId(mContext);
    }

    @JavascriptInterface
    public String getGooglePlayVersion() {
        return HaUtil.getGooglePlayVersion(mContext);
    }

    @JavascriptInterface
    public String getIp() {
        return HaUtil.getIp(mContext);
    }

    @JavascriptInterface
    public void hideKeyboard() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) return;
                if (!(mContext instanceof Activity)) {
                    return;
                }

                // Hides the keyboard only for an Activity context that HaUtil.canPostExecute
                // accepts.
                if (HaUtil.canPostExecute(mContext)) {
                    HaUtil.hideKeyboard((Activity) mContext);
                }
            }
        });
    }

    @JavascriptInterface
    public boolean isAppPlay() {
        return HaUtil.isAppPlay(getContext());
    }

    @JavascriptInterface
    public void startAppPlay(final String packageName, final long playTime) {
       // The two-argument form passes an empty playData.
       startAppPlay(packageName, playTime, "");
    }

    @JavascriptInterface
    public void startAppPlay(final String packageName, final long playTime, final String playData) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // getContext() returns the mContext given to the constructor.
                HaUtil.startAppPlay(getContext(), packageName, playTime, playData);
            }
        });
    }

    @JavascriptInterface
    @SuppressLint("NewApi")
    public boolean isIgnoringBatteryOptimizations(){
        // Battery optimization exemptions and PowerManager.isIgnoringBatteryOptimizations exist
        // only from API 23 (M). Older versions therefore always report true, and the NewApi
        // suppression covers the guarded call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String packageName = getContext().getPackageName();
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(packageName);
    }
}
