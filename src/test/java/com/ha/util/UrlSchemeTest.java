package com.ha.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.ha.mobi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlSchemeTest {

    @Test
    public void deepLinkQueriesAreRead() {
        UrlScheme scheme = new UrlScheme(new Intent(Intent.ACTION_VIEW,
                Uri.parse("mobi://open/main?page=notice&game=12&empty=")));
        assertEquals("mobi", scheme.getScheme());
        assertEquals("open", scheme.getHost());
        assertEquals("notice", scheme.getQuery("page"));
        assertEquals("12", scheme.getQuery("game"));
        assertFalse(scheme.hasQuery("empty"));
        assertEquals("12", scheme.getQueryBundle().getString("game"));

        scheme.removeQuery("page");
        assertFalse(scheme.hasQuery("page"));
        assertTrue(scheme.getFullUrl().contains("game=12"));
        assertFalse(scheme.getFullUrl().contains("page="));
    }

    @Test
    public void splashLayoutComesFromAapt() {
        View splash = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_splash, null);
        assertTrue(splash.findViewById(R.id.loadimganim).getBackground() instanceof AnimationDrawable);
        assertEquals(com.ha.R.id.intro, splash.findViewById(R.id.intro).getId());
    }
}
