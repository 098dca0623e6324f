package com.ha.adbox.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ha.adbox.sdk.receiver.ADBoxAppPlayReceiver;
import com.ha.adbox.sdk.util.HaPreferenceUtil;
import com.ha.adbox.sdk.webkit.HaJavaScript;
import com.ha.adbox.sdk.webkit.HaWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The ADBox jobs against a small ad server on this machine (the ha.server setting). */
@RunWith(RobolectricTestRunner.class)
public class ADBoxAdTest {
    private HttpServer server;
    private String base;
    private final LinkedBlockingQueue<Map<String, String>> requests = new LinkedBlockingQueue<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        server.createContext("/adbox/app/adbox_srv.php", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            if ("POST".equals(exchange.getRequestMethod())) {
                query = read(exchange.getRequestBody());
            }
            Map<String, String> params = new HashMap<>();
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            requests.add(params);
            String reply = "SDK".equals(params.get("load"))
                    ? "{\"result\":\"1\",\"data\":[{\"spot_key\":\"spot1\",\"ad_type\":\"offerwall\",\"url\":\"" + base
                      + "/adbox/offer\",\"color\":\"#3366CC\",\"width\":0,\"height\":0}]}"
                    : "{\"result\":\"1\"}";
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("ha.server", base);
    }

    @After
    public void stopServer() {
        System.clearProperty("ha.server");
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private Map<String, String> nextRequest() throws InterruptedException {
        Map<String, String> request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the ad server", request);
        return request;
    }

    /** Runs the main looper until the background task's reply has been handled. */
    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private String pref(String key) {
        return HaPreferenceUtil.with(app).get(key);
    }

    private void init() throws InterruptedException {
        ADBoxAd.init(Robolectric.buildActivity(Activity.class).setup().get(), "APP1");
        ADBoxAd.setUserId(app, "user1");
        await(() -> pref("dataspot1") != null);
    }

    @Test
    public void initStoresAppKeyAndUserAndLoadsTheSpots() throws Exception {
        init();
        Map<String, String> load = nextRequest();
        assertEquals("SDK", load.get("load"));
        assertEquals("APP1", load.get("app_key"));
        // the spot data replaces the old data but keeps the app key and user
        assertEquals("APP1", pref(ADBoxAdConfig.PREF_APP_KEY));
        assertEquals("user1", pref(ADBoxAdConfig.PREF_USER_ID));
    }

    private ADBoxAdActivity showSpot() throws InterruptedException {
        init();
        ADBoxAd.show(app, "spot1");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ADBoxAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ADBoxAdActivity.class, intent).setup().get();
    }

    private static HaWebView webView(View view) {
        if (view instanceof HaWebView) return (HaWebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HaWebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void showOpensTheOfferPageWithTheBridge() throws Exception {
        ADBoxAdActivity activity = showSpot();
        HaWebView web = webView(activity.getWindow().getDecorView());
        assertEquals(base + "/adbox/offer?app_key=APP1&package_name=" + app.getPackageName()
                + "&sdk_version=3&spot_key=spot1&ad_type=offerwall&userid=user1", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("android") instanceof HaJavaScript);
    }

    @Test
    public void pageScriptOpensPlaysAndClosesReportingToTheListener() throws Exception {
        final Context[] closed = new Context[1];
        ADBoxAdActivity activity = showSpot();
        ADBoxAd.setOnClosedListener(app, "spot1", context -> closed[0] = context);
        HaJavaScript js = (HaJavaScript) shadowOf(webView(activity.getWindow().getDecorView())).getJavascriptInterface("android");

        js.open("market://details?id=com.example.game");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.example.game"), shadowOf(activity).getNextStartedActivity().getData());

        js.startAppPlay("com.example.game", 60000, "offer7");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.game", pref(HaPreferenceUtil.KEY_PACKAGE_NAME));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(ADBoxAppPlayReceiver.ACTION_APP_PLAY, shadowOf(alarm.operation).getSavedIntent().getAction());

        js.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(activity, closed[0]);
    }

    @Test
    public void appPlayBroadcastIsReportedToTheAdServer() throws Exception {
        HaPreferenceUtil.with(app).put(HaPreferenceUtil.KEY_PACKAGE_NAME, "com.example.game");
        HaPreferenceUtil.with(app).put(HaPreferenceUtil.KEY_PLAY_DATA, "offer7");
        app.sendBroadcast(new Intent(ADBoxAppPlayReceiver.ACTION_APP_PLAY).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> report = nextRequest();
        assertEquals("play_app", report.get("mode"));
        assertEquals("com.example.game", report.get("package_name"));
        assertEquals("1", report.get("result"));
        assertEquals("offer7", report.get("data"));
        await(() -> "".equals(pref(HaPreferenceUtil.KEY_PLAY_DATA)));
        assertEquals("", pref(HaPreferenceUtil.KEY_PACKAGE_NAME));
    }
}
