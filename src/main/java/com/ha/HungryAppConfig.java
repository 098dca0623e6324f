package com.ha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;

import com.ha.dialog.Confirm;
import com.ha.dialog.HaDialog;
import com.ha.dialog.HaProgressDialog;
import com.ha.dialog.Prompt;
import com.ha.server.HttpManager;
import com.ha.service.WindowChangeDetectingService;
import com.ha.sqlite.SQLiteHelper;
import com.ha.template.BaseConfirm;
import com.ha.template.BaseDialog;
import com.ha.template.BasePrompt;
import com.ha.util.BannerManager;
import com.ha.util.PreferenceUtil;
import com.ha.webkit.HaJavaScript;
import com.ha.webkit.HaWebChromeClient;
import com.ha.webkit.HaWebViewClient;

/**
 * Hooks the SDK calls back into. Every hook has a default, because init substitutes an empty
 * anonymous subclass when no config is given.
 */
public abstract class HungryAppConfig {

    public void onRegisteredGcmId(Context context, String gcmId) {
    }

    /**
     * 푸시 수신 시 호출
     *
     * @param context
     * @param intent     Pending intent에 포함될 intent
     * @param title      noti 제목
     * @param msg        noti 내용
     * @param stringUri  noti 클릭 시 열릴 url
     * @param image      noti 상단 이미지 url
     * @param name       notification name
     * @param id         notification id
     * @param sound      사운드 사용여부
     * @param vibrate    진동 사용여부
     * @param smallIcon  small icon
     * @return 사용자가 직접 처리할 경우 true <br>
     * false 면 기본 값으로 처리
     */
    public boolean onReceiveGcm(
            Context context,
            Intent intent,
            String title,
            String msg,
            String stringUri,
            String image,
            String name,
            int id,
            boolean sound,
            boolean vibrate,
            String smallIcon) {
        // False lets the SDK build and show the notification from these values; return true only
        // after handling it yourself.
        return false;
    }

    /**
     * 정보광고 데이터를 직접 내려줄 경우, 내려줄 BannerConfig 을 상속받아 구현하는 추상 클래스
     *
     * @return BannerConfig 를 상속 받은 클래스를 반환.
     */
    public BannerConfig getBannerConfig() {
        // By default no banner JSON is supplied and clicks are not consumed, so the default move
        // to the banner actionUrl still runs.
        return new BannerConfig() {
            @Override
            public String getBannerJson(Context context, String bannerName) {
                return null;
            }

            @Override
            public String getBannerListJson(Context context, String bannerName) {
                return null;
            }

            @Override
            public boolean clickBanner(Context context, String bannerName, BannerManager.BannerData data) {
                return false;
            }
        };
    }

    /**
     * 정보광고 관련 클래스
     */
    public abstract static class BannerConfig {

        /**
         * 해당 규격의 배너 json 을 내려주는 메소드.
         *
         * @param context
         * @param bannerName 규격명
         * @return 배너 json String
         */
        public abstract String getBannerJson(Context context, String bannerName);

        /**
         * 해당 규격의 배너 json list 를 내려주는 메소드.
         *
         * @param context
         * @param bannerName 규격명
         * @return 배너 json list String
         */
        public abstract String getBannerListJson(Context context, String bannerName);

        /**
         * 배너 클릭시 동작할 함수.
         *
         * @param context
         * @param bannerName  광고명
         * @param bannerData  클릭한 배너 데이터;
         *                    {@link BannerManager.BannerData} 참고.
         * @return true 일 경우 배너 actionUrl 로 이동하는 기본 동작 실행 안함
         * false 일 경우 배너 actionUrl 로 이동하는 기본 동작 실행
         */
        public abstract boolean clickBanner(Context context, String bannerName, BannerManager.BannerData bannerData);
    }

    /**
     * Overriding without calling super drops all three. Page scripts reach HaJavaScript as
     * "android", so renaming it breaks those calls.
     */
    public void onInitializeWebView(Activity activity, WebView webView, View loadingView, SwipeRefreshLayout swiperefresh, View progressbarFullScreen) {
        webView.setWebViewClient(new HaWebViewClient(activity, loadingView, swiperefresh));
        webView.setWebChromeClient(new HaWebChromeClient(activity));
        webView.addJavascriptInterface(new HaJavaScript(activity, webView, progressbarFullScreen), "android");
    }

    /**
     * These are static, so a registration through any config instance applies to all of them, and
     * the last one wins.
     */
    public static OnInstalledPackageListener sOnInstalledPackageListener; // SDK 내부 처리하기에 필요
    public static OnUninstalledPackageListener sOnUninstalledPackageListener; // SDK 내부 처리하기에 필요
    public static OnScreenStateChangedListener sOnScreenStateChangedListener; // SDK 내부 처리하기에 필요

    /**
     * 앱설치 감지 리스너를 등록하는 메소드.
     *
     * @param installedPackageListener 설치 정보를 내려줄 callback 인터페이스
     */
    public final HungryAppConfig installedPackage(OnInstalledPackageListener installedPackageListener) {
        // init reads these fields only while it runs, so register them before HungryAppSdk.init. A
        // later registration does not start services or change receivers.
        sOnInstalledPackageListener = installedPackageListener;
        return this;
    }

    /**
     * 앱삭제 감지 리스너를 등록하는 메소드.
     *
     * @param uninstalledPackageListener 삭제 패키지명을 받을 리스너
     */
    public final HungryAppConfig uninstalledPackage(OnUninstalledPackageListener uninstalledPackageListener) {
        sOnUninstalledPackageListener = uninstalledPackageListener;
        return this;
    }


    /**
     * 잠금화면 기능 활성화 메소드.
     *
     * @param notificationTitle 잠금화면이 활성화 된 상태에서 푸시 알림상단바에 노출하는 정보
     *                                 예) 광고주 이름
     * @param notificationSubTitle
     * @param defaultUse         최초 유저의 활성화 상태 비활성화 여부
     * @param onScreenStateChangedListener  ScreenState 변경을 받을 콜백
     */
    public final HungryAppConfig lockScreen(
            Context context,
            String notificationTitle,
            String notificationSubTitle,
            boolean defaultUse,
            OnScreenStateChangedListener onScreenStateChangedListener) {
        // The title, subtitle and default state are saved in the SDK preference file and survive
        // restarts. The listener is held only in memory.
        final PreferenceUtil pref = PreferenceUtil.with(context, HungryAppSdk.PREF_NAME);
        pref.put("lock_screen_notification_title", notificationTitle);
        pref.put("lock_screen_notification_msg", notificationSubTitle);
        pref.put("lock_screen_default_enabled", defaultUse);
        // A non-null listener is what turns the lock screen on in init: it adds the "lock_screen"
        // channel and starts LockScreenService.
        sOnScreenStateChangedListener = onScreenStateChangedListener;
        return this;
    }

    /**
     * 안드로이드 기기의 화면 상태(ON, OFF)를 받아주는 리스너
     */
    public interface OnScreenStateChangedListener {
        void onScreenStateChanged(Context context, boolean screenOn);
    }

    /**
     * 설치된 패키지 명을 반환하기 위한 리스너.
     */
    public interface OnInstalledPackageListener {
        void onInstalledPackage(Context context, String packageName, boolean isReplace);
    }

    /**
     * 삭제된 패키지 명을 반환하기 위한 리스너.
     */
    public interface OnUninstalledPackageListener {
        void onUninstalledPackage(Context context, String packageName);
    }

    /**
     * play 한 앱과 관련된 정보를 전달받는 콜백.
     */
    public void onPlayedApp(
            Context context,
            String packageName,
            int playTime,
            String referrer) {
    }

    /**
     * referrer 를 전달받는 콜백.
     */
    public void onReceivedReferrer(Context context, Intent intent, String referrer) {
    }

    public HttpManager getDefaultHttpManager(Context context) {
        // sdk 내부에서 처리
        return null;
    }

    /**
     * 윈도우 변경 감지 시 SDK 사용자 로직 처리하기 위한 리스너
     *
     * @see WindowChangeDetectingService
     */
    public WindowChangeDetectingService.OnWindowChangeDetectingServiceListener getOnWindowChangeDetectingServiceListener() {
        // SDK 내부에서 처리
        return null;
    }

    public SQLiteHelper.Config getSQLiteHelperConfig() {
        // SDK 내부에서 처리
        return null;
    }

    /**
     * HaDialog takes content before title. Keep that order when forwarding arguments.
     */
    public BaseDialog getDialog(Activity activity, String title, String content, String buttonText) {
        return new HaDialog(activity, content, title, buttonText, null);
    }

    public BaseConfirm getConfirm(Activity activity, String title, String content, String strConfirm, String strCancel) {
        return new Confirm(activity, content, title, strConfirm, strCancel, null);
    }

    /**
     * The title is not passed on, so the default progress dialog shows only the content.
     */
    public BaseDialog getProgressDialog(Activity activity, String title, String content) {
        return new HaProgressDialog(activity, content);
    }

    /**
     * Like the dialog, content goes before title here.
     */
    public BasePrompt getPrompt(Activity activity, String title, String content, String hint, String strConfirm, String strCancel) {
        return new Prompt(activity, content, title, hint, strConfirm, strCancel, null);
    }
}
