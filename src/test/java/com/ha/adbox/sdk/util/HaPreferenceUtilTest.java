package com.ha.adbox.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ha.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HaPreferenceUtilTest {

    /** ADBoxAd.init stores the app key, then clears the old spot data when the new arrives. */
    @Test
    public void clearDropsSpotDataButKeepsTheAppKeyAndTheAppsSettings() {
        Context context = RuntimeEnvironment.getApplication();
        HaPreferenceUtil pref = HaPreferenceUtil.with(context);
        assertNull(pref.get("app_key")); // not initialised: show refuses
        PreferenceUtil.with(context).put("userid", "app user");
        pref.put("app_key", "APP1");
        pref.put("dataspot1", "{}");
        pref.put(HaPreferenceUtil.KEY_PACKAGE_NAME, "com.example.game");

        pref.clear();

        assertNull(pref.get("dataspot1"));
        assertEquals("APP1", pref.get("app_key"));
        assertEquals("com.example.game", pref.get(HaPreferenceUtil.KEY_PACKAGE_NAME));
        assertEquals("app user", PreferenceUtil.with(context).get("userid"));
    }
}
