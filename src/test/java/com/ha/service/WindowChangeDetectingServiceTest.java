package com.ha.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.ha.HungryAppConfig;
import com.ha.HungryAppSdk;
import com.ha.util.RunningAppCheckUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindowChangeDetectingServiceTest {

    @Test
    public void windowInFrontCountsAsRunningOnceTheServiceIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> windows = new ArrayList<>();
        HungryAppSdk.config = new HungryAppConfig() {
            @Override
            public WindowChangeDetectingService.OnWindowChangeDetectingServiceListener getOnWindowChangeDetectingServiceListener() {
                return (context, packageName, className) -> windows.add(packageName + "/" + className);
            }
        };
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.game.one");
        event.setClassName("com.game.one.MainActivity");
        Robolectric.buildService(WindowChangeDetectingService.class).create().get().onAccessibilityEvent(event);

        assertEquals("[com.game.one/com.game.one.MainActivity]", windows.toString());
        assertFalse(new RunningAppCheckUtil(app).isRunning("com.game.one"));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/.Service:" + new ComponentName(app, WindowChangeDetectingService.class).flattenToString());
        assertTrue(WindowChangeDetectingService.isActivated(app));
        assertTrue(new RunningAppCheckUtil(app).isRunning("com.game.one"));
        assertFalse(new RunningAppCheckUtil(app).isRunning("com.game.two"));
    }
}
