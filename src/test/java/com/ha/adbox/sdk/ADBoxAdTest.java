package com.ha.adbox.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;

import com.ha.TestSupport;
import com.ha.adbox.sdk.receiver.ADBoxAppPlayReceiver;
import com.ha.adbox.sdk.util.HaPreferenceUtil;
import com.ha.adbox.sdk.webkit.HaJavaScript;
import com.ha.adbox.sdk.webkit.HaWebView;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.util.MobiUtil;
import com.ha.server.ServerStandIn;
import com.ha.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The ADBox jobs against the server stand-in's adbox path. */
@RunWith(RobolectricTestRunner.class)
public class ADBoxAdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    @After
    public void tearDown() {
        MobiApplication.USER_ID = ""; // the ad wall's MobiUtil.getUserId keeps the user for the process
    }

    private String pref(String key) {
        return HaPreferenceUtil.with(app).get(key);
    }

    private static HaWebView webView(View view) {
        if (view instanceof HaWebView) return (HaWebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            HaWebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** init stores the app key and loads the spots; the ad wall opens the offer page, for the signed-in user, with the bridge. */
    private ADBoxAdActivity showSpot() {
        ADBoxAd.init(Robolectric.buildActivity(Activity.class).setup().get(), "APP1");
        PreferenceUtil.with(app).put("id", "user1"); // the signed-in user, as LoginData.storeUserData keeps it
        TestSupport.await(() -> pref("dataadwall") != null);
        assertEquals("APP1", pref(ADBoxAdConfig.PREF_APP_KEY));
        MobiUtil.showAdWall(Robolectric.buildActivity(Activity.class).setup().get()); // the app's ad-wall button
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ADBoxAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ADBoxAdActivity.class, intent).setup().get();
    }

    @Test
    public void initShowsTheOfferPageWhoseScriptOpensPlaysAndCloses() throws Exception {
        ADBoxAdActivity activity = showSpot();
        final Context[] closed = new Context[1];
        ADBoxAd.setOnClosedListener(app, "adwall", context -> closed[0] = context);
        HaWebView web = webView(activity.getWindow().getDecorView());
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.getUrl() + "/adbox/app/offer.html?app_key=APP1&package_name=" + app.getPackageName()
                + "&sdk_version=3&spot_key=adwall&ad_type=offerwall&userid=user1", page);
        assertTrue(new String(new java.net.URL(page).openStream().readAllBytes()).contains("android.finish()"));
        HaJavaScript js = (HaJavaScript) shadowOf(web).getJavascriptInterface("android");

        js.open("market://details?id=com.example.fleet");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.example.fleet"), shadowOf(activity).getNextStartedActivity().getData());

        js.startAppPlay("com.example.fleet", 60000, "offer1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.fleet", pref(HaPreferenceUtil.KEY_PACKAGE_NAME));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(ADBoxAppPlayReceiver.ACTION_APP_PLAY, shadowOf(alarm.operation).getSavedIntent().getAction());

        js.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(activity, closed[0]);
    }

    @Test
    public void appPlayBroadcastIsReportedToTheAdServer() throws Exception {
        showSpot();
        HaPreferenceUtil.with(app).put(HaPreferenceUtil.KEY_PACKAGE_NAME, "com.example.fleet");
        HaPreferenceUtil.with(app).put(HaPreferenceUtil.KEY_PLAY_DATA, "offer1");
        app.sendBroadcast(new Intent(ADBoxAppPlayReceiver.ACTION_APP_PLAY).setPackage(app.getPackageName()));
        TestSupport.await(() -> "".equals(pref(HaPreferenceUtil.KEY_PLAY_DATA)));
        assertEquals("", pref(HaPreferenceUtil.KEY_PACKAGE_NAME));
        List<JSONObject> plays = server.table("play_app");
        JSONObject report = plays.get(plays.size() - 1);
        assertEquals("com.example.fleet", report.getString("package_name"));
        assertEquals("1", report.getString("result"));
        assertEquals("offer1", report.getString("data"));
        assertEquals("user1", report.getString("userid"));
    }

    /** The offer page's downloads stay in Downloads, a failed certificate stops the page, and a replacing link keeps its escapes. */
    @Test
    public void offerPageDownloadsCertificatesAndReplacingLinks() {
        HaWebView web = webView(showSpot().getWindow().getDecorView());
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/files/guide.pdf", "ua", "attachment; filename=\"manuals/guide.pdf\"", "application/pdf", 10);
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/files/map.pdf", "ua", "", "application/pdf", 10);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(2, shadowOf(downloads).getRequestCount());
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(new File(folder, "guide.pdf").getPath(), shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath());
        assertEquals(new File(folder, "map.pdf").getPath(), shadowOf(shadowOf(downloads).getRequest(1)).getDestination().getPath());

        final boolean[] proceededCancelled = new boolean[2];
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override public void proceed() { proceededCancelled[0] = true; }
            @Override public void cancel() { proceededCancelled[1] = true; }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://127.0.0.1/"));
        assertEquals("[false, true]", Arrays.toString(proceededCancelled));

        Bundle link = new Bundle();
        link.putString("url", "http://127.0.0.1/offer?name=O%27Brien");
        link.putString("target", "replace");
        web.loadUrl(link);
        assertEquals("javascript:location.replace('http://127.0.0.1/offer?name=O%2527Brien');", shadowOf(web).getLastLoadedUrl());
    }
}
