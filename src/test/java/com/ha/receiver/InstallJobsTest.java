package com.ha.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.ha.HungryAppConfig;
import com.ha.HungryAppSdk;
import com.ha.TestSupport;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.util.MobiUtil;
import com.ha.server.ServerStandIn;
import com.ha.service.InstallService;
import com.ha.sqlite.InstalledPackageDB;
import com.ha.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallJobsTest {
    private final List<String> events = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HungryAppSdk.config = new HungryAppConfig() {}
                .installedPackage((context, pkg, isReplace) -> events.add("installed " + pkg + " " + isReplace))
                .uninstalledPackage((context, pkg) -> events.add("uninstalled " + pkg));
    }

    private void broadcast(String action, String pkg, boolean replacing) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installAndUninstallReachListenersAndDb() {
        Robolectric.buildService(InstallService.class).create();
        assertFalse(InstalledPackageDB.isInstalled(app, "com.game.one"));

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.game.one", false);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.game.one", false);

        assertEquals("[installed com.game.one false, uninstalled com.game.one]", events.toString());
        // the db remembers that it was installed once
        assertTrue(InstalledPackageDB.isInstalled(app, "com.game.one"));
    }

    /** MobiApplication's start: InstallService records an install and the app reports it for the signed-in user. */
    @Test
    public void appStartRecordsAndReportsAnInstall() throws Exception {
        ServerStandIn server = TestSupport.server();
        PreferenceUtil.with(app).put("id", "installer_1");
        Field init = HungryAppSdk.class.getDeclaredField("isInit");
        init.setAccessible(true);
        init.set(null, false); // a new process: the SDK starts once per process
        ((MobiApplication) app).onCreate();
        Robolectric.buildService(InstallService.class).create();

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.game.three", false);
        assertTrue(MobiUtil.isInstalledOnce(app, "com.game.three"));
        TestSupport.await(() -> server.rows("install").stream().anyMatch(r -> "com.game.three".equals(r.optString("pkg_name"))
                && "installer_1".equals(r.optString("userid"))));
    }

    @Test
    public void updateIsNoUninstallAndDisabledReceiverStaysOff() {
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, InstallReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        Robolectric.buildService(InstallService.class).create();

        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.game.two", true);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.game.two", true);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.game.two", false);

        assertEquals("[uninstalled com.game.two]", events.toString());
        assertFalse(InstalledPackageDB.isInstalled(app, "com.game.two"));
    }
}
