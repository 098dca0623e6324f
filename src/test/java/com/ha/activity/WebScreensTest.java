package com.ha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.webkit.SslErrorHandler;

import com.ha.HungryAppSdk;
import com.ha.R;
import com.ha.TestSupport;
import com.ha.util.HaUtil;
import com.ha.webkit.HaJavaScript;
import com.ha.webkit.HaWebChromeClient;
import com.ha.webkit.HaWebView;
import com.ha.webkit.HaWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /** Opens the screen the activity started last and checks it loads page through the SDK's clients and bridge. */
    private void assertWebScreen(String page) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HaWebViewActivity.class.getName(), started.getComponent().getClassName());
        HaWebViewActivity screen = Robolectric.buildActivity(HaWebViewActivity.class, started).setup().get();
        HaWebView webView = screen.findViewById(R.id.haWebViewActivityWebView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(page, shadow.getLastLoadedUrl());
        assertTrue(shadow.getWebViewClient() instanceof HaWebViewClient);
        assertTrue(shadow.getWebChromeClient() instanceof HaWebChromeClient);
        // The page calls window.android.toast("...").
        ((HaJavaScript) shadow.getJavascriptInterface("android")).toast("from the page");
        ShadowLooper.idleMainLooper();
        assertEquals("from the page", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webviewLinkOpensTheWebScreenFromHaUtilAndFromAnIntent() {
        HaUtil.open(activity, "webview://?url=" + Uri.encode("http://127.0.0.1/page.html"));
        assertWebScreen("http://127.0.0.1/page.html");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mobi://webview?url=" + Uri.encode("http://127.0.0.1/a.html") + "&id=7"));
        assertTrue(HungryAppSdk.onNewIntent(activity, link));
        assertWebScreen("http://127.0.0.1/a.html?id=7");
    }

    @Test
    public void openUrlActivityOpensItsLinkAfterItsDelay() {
        Intent intent = new Intent().putExtra("url", "toast://?msg=later");
        OpenUrlActivity screen = Robolectric.buildActivity(OpenUrlActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("later", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void imageActivityPagesThroughTwoImages() {
        ImageActivity.start(activity, new ArrayList<>(Arrays.asList("http://127.0.0.1/1.png", "http://127.0.0.1/2.png")), 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        ImageActivity screen = Robolectric.buildActivity(ImageActivity.class, started).setup().get();
        ViewPager pager = screen.findViewById(R.id.imageViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        screen.finish();
        ViewPager caller = new ViewPager(activity);
        caller.setAdapter(pager.getAdapter());
        assertTrue(ImageActivity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_OK, shadowOf(screen).getResultIntent(), caller));
        assertEquals(1, caller.getCurrentItem());
    }

    /** A failed certificate stops the page, and a link that replaces the page keeps its escapes. */
    @Test
    public void webScreenRefusesABadCertificateAndEscapesAReplacingLink() {
        HaUtil.open(activity, "webview://?url=" + Uri.encode("http://127.0.0.1/page.html"));
        HaWebViewActivity screen = Robolectric.buildActivity(HaWebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        HaWebView webView = screen.findViewById(R.id.haWebViewActivityWebView);
        final boolean[] proceededCancelled = new boolean[2];
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override public void proceed() { proceededCancelled[0] = true; }
            @Override public void cancel() { proceededCancelled[1] = true; }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://127.0.0.1/"));
        assertEquals("[false, true]", Arrays.toString(proceededCancelled));
        HaUtil.dismissAll(screen); // the warning shown; the next screen of this class starts with none

        Bundle link = new Bundle();
        link.putString("url", "http://127.0.0.1/page.html?name=O%27Brien");
        link.putString("target", "replace");
        webView.loadUrl(link);
        assertEquals("javascript:location.replace('http://127.0.0.1/page.html?name=O%2527Brien');", shadowOf(webView).getLastLoadedUrl());
    }
}
