package com.ha;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.ha.activity.HaWebViewActivity;
import com.ha.dialog.CloseDialog;
import com.ha.dialog.IntroBannerDialog;
import com.ha.receiver.AvoidSmartManagerReceiver;
import com.ha.receiver.InstallReceiver;
import com.ha.receiver.UninstallReceiver;
import com.ha.server.HaServer;
import com.ha.service.InstallService;
import com.ha.service.LockScreenService;
import com.ha.sqlite.InstalledPackageDB;
import com.ha.template.BaseSplashActivity;
import com.ha.template.HaSplashActivity;
import com.ha.util.BannerManager;
import com.ha.util.BundleUtil;
import com.ha.util.GCMManager;
import com.ha.util.GpsManager;
import com.ha.util.HaLog;
import com.ha.util.HaUtil;
import com.ha.util.PreferenceUtil;
import com.ha.util.UrlScheme;
import com.ha.webkit.HaWebView;
import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 유니를 적용하면 최우선 호출되어야 하는 SDK 초벌 설정 클래석.
 */
public class HungryAppSdk {

    public final static int STATUS_BAR_COLOR_NONE = -999;
    /**
     * Null until init runs, so getGlobalApplicationContext returns null before then.
     */
    private static Application instance;
    public static boolean isKakaoInit = false;
    public static HungryAppConfig config;
    private static boolean isInit;

    public static int sStatusBarColor = Color.WHITE;
    public static int sThemeColor;
    public static boolean sIsFullScreen;
    public static boolean sIsEnabledColorStatusBar;
    public static boolean defaultWebViewSwipeRefreshEnable = true;
    public static LatLng ipLocation;
    /**
     * 모든 거래처 웹뷰에 적용된 프로그레스바 활성화 관리
     */
    public static boolean defaultWebViewProgressEnable = true;

    /**
     * web, sdk SharedPreferences file name
     */
    public final static String PREF_NAME = "hungryapp-sdk";

    public static Context getGlobalApplicationContext() {
        return instance;
    }

    /**
     * Call once from the Application. A second call only logs and returns, so a different config
     * passed later is ignored.
     */
    public static void init(Application context, int themeColor, String appStore, HungryAppConfig config) {
        if (isInit) {
            HaLog.e("isInit");
            return;
        }
        // The theme color is set even if setAppStore below throws.
        setThemeColor(themeColor);
        // Throws for any store but the two accepted values. This happens before instance and
        // config are assigned, so a rejected call leaves the SDK uninitialised.
        setAppStore(context, appStore);
        // Must be assigned before KakaoSDK.init, because the adapter's getApplicationContext
        // returns this field.
        instance = context;
        final String kakaoAppKey = HaUtil.getMetaData(context, "com.kakao.sdk.AppKey");
        // Kakao is initialised only when the manifest meta-data has an app key. isKakaoInit
        // records whether that happened.
        if (!TextUtils.isEmpty(kakaoAppKey)) {
            KakaoSDK.init(new KakaoSDKAdapter());
            isKakaoInit = true;
        }
        // config is never null after this line, and isInitailized relies on that.
        HungryAppSdk.config = config == null ? new HungryAppConfig() {} : config;
        InstalledPackageDB.init(context); // db 생성

        // 스마트 매니저 회피용 브로드캐스트 전송
        final Intent intent = new Intent("com.ha.action.AVOID_SMART_MANAGER");
        intent.setClass(context, AvoidSmartManagerReceiver.class);
        context.sendBroadcast(intent);

        // 유저 IP기반 위치 정보를 로딩
        initIpLocation(context);

        /*
        - Android O 부터는 notification 생성 시 channel id 를 설정 해야 함
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final List<NotificationChannel> list = new ArrayList<>();
            // These ids must match the ids used when posting notifications. Once Android has
            // created a channel, changes the app later makes to its importance or sound are
            // ignored.
            NotificationChannel notificationChannel = new NotificationChannel("gcm", "푸시 알림", NotificationManager.IMPORTANCE_MAX);
            notificationChannel.enableVibration(true);
            // Pattern in ms: wait 0, vibrate 200, pause 200, vibrate 200.
            notificationChannel.setVibrationPattern(new long[]{0, 200, 200, 200});
            // Null sound means this channel plays no sound, even at IMPORTANCE_MAX.
            notificationChannel.setSound(null, null);
            list.add(notificationChannel);
            // The listener must be registered before init, or the "lock_screen" channel is never
            // created.
            if (HungryAppSdk.config.sOnScreenStateChangedListener != null) {
                notificationChannel = new NotificationChannel("lock_screen", "잠금 화면", NotificationManager.IMPORTANCE_LOW);
                list.add(notificationChannel);
            }
            notificationChannel = new NotificationChannel("gcm_no_alert", "기타", NotificationManager.IMPORTANCE_MAX);
            notificationChannel.setSound(null, null);
            list.add(notificationChannel);

            nm.createNotificationChannels(list);
        }


        /*
        앱삭제 리스너가 없으면 UninstallReceiver 비활성화
         */
        if (HungryAppSdk.config.sOnUninstalledPackageListener == null) {
            HaLog.d("UninstallReceiver off");
            // The else branch only logs; nothing here enables the receiver again.
            HaUtil.setComponentEanbled(context, UninstallReceiver.class, false);
        } else {
            HaLog.d("UninstallReceiver on");
        }

        /*
        잠금화면 초기화
         */
        if (HungryAppSdk.config.sOnScreenStateChangedListener != null) {
            LockScreenService.start(context);
        }

        /*
        앱설치/삭제 리스너 중 하나라도 있으면 InstallService 시작, 없으면 InstallReceiver 비활성화
         */
        if ((HungryAppSdk.config.sOnInstalledPackageListener != null
                || HungryAppSdk.config.sOnUninstalledPackageListener != null)
        ) {
            HaLog.i("installedPackageListener ok");
            // Starts if either listener is set, since both install and removal tracking go through
            // this service.
            InstallService.start(context); // 작업 등록
        } else {
            HaLog.e("installedPackageListener no");
            HaUtil.setComponentEanbled(context, InstallReceiver.class, false);
        }

        // Set last, so an exception above leaves init callable again.
        isInit = true;
    }


    /**
     * Does nothing without a location permission; ipLocation then stays null.
     */
    private static void initIpLocation(final Context context) {
        if (!HaUtil.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        HaUtil.doInBackground(new Runnable() {
            @Override
            public void run() {
                final HaServer haServer = new HaServer(context);
                final Bundle geoBundle = haServer.getIpLocation();
                if (geoBundle == null)
                    return;
                // Expects "lat,lng", e.g. "37.5,127.0" gives LatLng(37.5, 127.0). A part that
                // fails to parse stays 0, so "x,127.0" gives (0, 127.0).
                final String loc = geoBundle.getString("loc");
                if (TextUtils.isEmpty(loc) || !loc.contains(",")) {
                    return;
                }
                String[] args = loc.split(",");
                if (args.length < 2) {
                    return;
                }
                double lat = 0;
                double lng = 0;
                try {
                    lat = Double.valueOf(args[0]);
                } catch (NumberFormatException e) {
                    // 파싱 실패 시 0 유지
                }
                try {
                    lng = Double.valueOf(args[1]);
                } catch (NumberFormatException e) {
                    // 파싱 실패 시 0 유지
                }
                // Written from a background thread. Readers see null until this finishes and must
                // handle that.
                HungryAppSdk.ipLocation = new LatLng(lat, lng);
            }
        });
    }

    public static void setThemeColor(@ColorInt int color) {
        sThemeColor = color;
    }

    public static void setStatusBarColor(@ColorInt int statusBarColor) {
        sStatusBarColor = statusBarColor;
    }


    public static void setDefaultWebViewSwipeRefreshEnable(boolean defaultWebViewSwipeRefreshEnable) {
        HungryAppSdk.defaultWebViewSwipeRefreshEnable = defaultWebViewSwipeRefreshEnable;
    }

    public static void setDefaultWebViewProgressEnable(boolean defaultWebViewProgressEnable) {
        HungryAppSdk.defaultWebViewProgressEnable = defaultWebViewProgressEnable;
    }

    @Deprecated
    public static boolean isCreatedMainActivity() {
        return false;
    }

    @Deprecated
    public static void onPostCreated() {
    }

    /**
     * Returns nothing; it only throws IllegalStateException when init has not set config.
     */
    public static void isInitailized() {
        if (config == null) {
            throw new IllegalStateException("Application 내에서 HungryAppSdk.init() 메소드를 사용하여 HungryAppSdk를 초기화해주세요.");
        }
    }

    /**
     * Resets static splash and dialog state so a later launch in the same process starts fresh.
     */
    public static void onDestroy() {
        CloseDialog.clear();
        BannerManager.clearBannerTable();
        BaseSplashActivity.isShown = false;
        HaSplashActivity.skipSplash = false;

        GpsManager.with(HungryAppSdk.getGlobalApplicationContext()).removeLocationUpdates();
    }

    public static void onResume(Context context) {
        CloseDialog.loadCloseDialogData(context);
        HaUtil.clearBadgeCount(context);
    }

    public static boolean onNewIntent(Activity activity, Intent intent) {
        return onNewIntent(activity, intent, null);
    }

    public static boolean onNewIntent(Activity activity, Intent intent, HungryAppSdk.OnNewIntentListener listener) {
        return onNewIntent(activity, intent, listener, null);
    }

    /**
     * Order of handling: a "webview" host or non-empty "webview" query opens HaWebViewActivity.
     * Otherwise, with mainWebView, http(s) URLs load directly and hostless schemes load a URL
     * built from the query. The listener is tried only if none of these applied.
     */
    public static boolean onNewIntent(Activity activity, Intent intent, HungryAppSdk.OnNewIntentListener listener, HaWebView mainWebView) {
        HaLog.i();
        boolean isExecuted = false;
        UrlScheme urlScheme = (intent != null && intent.getData() != null) ? new UrlScheme(intent) : null;
        boolean closeIntroBanner = false;
        final String keys[] = {"close_intro_banner", "intro_banner_close", "no_intro_banner"}; // 인트로 배너 닫기 표식 변형
        if (urlScheme != null) {
            for (final String key : keys) {
                // Each intro-banner key is removed whether true or false, so none reaches a loaded
                // URL. Any one true closes the intro banner.
                boolean remove_no_intro_banner = BundleUtil.getBoolean(urlScheme.getQueryBundle(), key, false);
                urlScheme.removeQuery(key);
                if (remove_no_intro_banner) {
                    closeIntroBanner = remove_no_intro_banner;
                }
            }
        }

        if (urlScheme == null) {
            HaLog.e("urlScheme == null");
        } else if (urlScheme.getHost().equals("webview") || !TextUtils.isEmpty(urlScheme.getQuery("webview"))) {
            HaLog.e("urlScheme webview");
            HaWebViewActivity.start(activity, urlScheme);
            isExecuted = true;
        } else if (mainWebView != null) {
            // Matches both http and https.
            if (urlScheme.getScheme().startsWith("http")) {
                HaLog.e("urlScheme http");
                mainWebView.loadUrl(urlScheme.getFullUrl());
                isExecuted = true;
            } else {
                if (TextUtils.isEmpty(urlScheme.getHost())) {
                    HaLog.e("urlScheme else");
                    final String url = HaWebView.toUrl(urlScheme.getQueryBundle());
                    if (!TextUtils.isEmpty(url)) {
                        // "$" stands in for "&" in the nested URL, e.g. "a=1$b=2" becomes
                        // "a=1&b=2".
                        mainWebView.loadUrlReserve(url.replace("$", "&"));
                        isExecuted = true;
                    }
                }
            }
        }
        if (!isExecuted && listener != null) {
            isExecuted = listener.onIntentExecute(activity, intent, urlScheme);
        }
        if (isExecuted) {
            HaLog.d("closeIntroBanner : " + closeIntroBanner);
            if (closeIntroBanner) {
                IntroBannerDialog.dismissAll();
            }
            // Runs only for a handled intent, so the same intent is not dispatched again.
            HaUtil.dismissAll(activity);
            HaUtil.clearIntent(activity);
        }
        // Called whether or not the intent was handled.
        if (listener != null) {
            listener.onCompleted(activity, isExecuted);
        }
        return isExecuted;
    }

    public static void setNotificationSmallIcon(Context context, int resId) {
        GCMManager.setSmallIcon(context, resId);
    }

    public static void setNotificationLargeIcon(Context context, int resId) {
        GCMManager.setLargeIcon(context, resId);
    }

    public static void setNotificationIcon(Context context, int resIdSmall, int resIdLarge) {
        setNotificationSmallIcon(context, resIdSmall);
        setNotificationLargeIcon(context, resIdLarge);
    }

    public static void setAppStore(Context context, String appStore) {
        // Exact, case-sensitive match. Null, empty, or any other value throws.
        if (TextUtils.isEmpty(appStore) || (!appStore.equals("GOOGLE_PLAY") && !appStore.equals("ONE_STORE"))) {
            throw new IllegalArgumentException("앱스토어는 AppStore.GOOGLE_PLAY 또는 AppStore.ONE_STORE 로 설정되어야 합니다.");
        }
        PreferenceUtil.with(context).put(PreferenceUtil.PREF_APP_STORE, appStore);
    }

    /**
     * Sets the name of the SharedPreferences file used by the SDK
     *
     * @param prefsName The new name for the SharedPreferences file
     */
    @SuppressWarnings("WeakerAccess")
    public static void setSharedPreferencesName(Context context, @NonNull String prefsName) {
        PreferenceUtil.setSharedPreferencesName(context, prefsName);
    }

    public static void setFullScreen(boolean isFullScreen) {
        HungryAppSdk.sIsFullScreen = isFullScreen;
    }

    private static class KakaoSDKAdapter extends KakaoAdapter {
        @Override
        public ISessionConfig getSessionConfig() {
            return new ISessionConfig() {
                @Override
                public AuthType[] getAuthTypes() {
                    return new AuthType[]{AuthType.KAKAO_LOGIN_ALL};
                }

                @Override
                public boolean isUsingWebviewTimer() {
                    return false;
                }

                @Override
                public boolean isSecureMode() {
                    return false;
                }

                @Override
                public ApprovalType getApprovalType() {
                    return ApprovalType.INDIVIDUAL;
                }

                @Override
                public boolean isSaveFormData() {
                    return true;
                }
            };
        }

        @Override
        public IApplicationConfig getApplicationConfig() {
            return new IApplicationConfig() {
                @Override
                public Context getApplicationContext() {
                    // Non-null here, because init assigns instance before calling KakaoSDK.init.
                    return HungryAppSdk.getGlobalApplicationContext();
                }
            };
        }
    }

    /**
     * onIntentExecute returns true when it handled the intent. That triggers dialog dismissal and
     * intent clearing.
     */
    public static abstract class OnNewIntentListener {
        protected abstract boolean onIntentExecute(Activity activity, Intent intent, UrlScheme urlScheme);

        protected void onCompleted(Activity activity, boolean isExecuted) {
        }
    }
}
