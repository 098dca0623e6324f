package com.ha.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ha.HungryAppConfig;
import com.ha.HungryAppSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {

    @Test
    public void screenOffAndOnReachTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> states = new ArrayList<>();
        HungryAppSdk.config = new HungryAppConfig() {}
                .lockScreen(app, "Points", "Unlock to earn", true, (context, screenOn) -> states.add(screenOn));

        LockScreenService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        LockScreenService service = Robolectric.buildService(LockScreenService.class, started).create().get();
        assertEquals("Points", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[false, true]", states.toString());
    }

    @Test
    public void userChoiceOverridesTheDefaultAndStopsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        new HungryAppConfig() {}.lockScreen(app, "t", "m", true, (context, screenOn) -> {});
        assertTrue(LockScreenService.isEnabled(app));

        LockScreenService.setEnabled(app, false);
        assertFalse(LockScreenService.isEnabled(app));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
