package com.ha.receiver;

import static com.ha.TestSupport.broadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ha.HungryAppConfig;
import com.ha.HungryAppSdk;
import com.ha.TestSupport;
import com.ha.mobi.util.MobiUtil;
import com.ha.server.ServerStandIn;
import com.ha.service.InstallService;
import com.ha.sqlite.InstalledPackageDB;
import com.ha.util.HaUtil;
import com.ha.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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
        // the app's own start turned the receiver off, its config having no uninstall listener
        HaUtil.setComponentEanbled(app, UninstallReceiver.class, true);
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

    /** MobiApplication's start: an install is reported for the signed-in user, a reinstall as one, an update not at all. */
    @Test
    public void appStartReportsAnInstallAReinstallAndNoUpdate() throws Exception {
        ServerStandIn server = TestSupport.server();
        PreferenceUtil.with(app).put("id", "installer_1");
        TestSupport.startApp();
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.game.three", false);
        assertTrue(MobiUtil.isInstalledOnce(app, "com.game.three"));
        TestSupport.await(() -> reports(server, "com.game.three").size() == 1);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.game.three", false);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.game.three", false);
        TestSupport.await(() -> reports(server, "com.game.three").size() == 2);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.game.three", true);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.game.four", false); // reported after the update would be
        TestSupport.await(() -> reports(server, "com.game.four").size() == 1);
        assertEquals("[update, exist]", reports(server, "com.game.three").toString());
    }

    /** How the signed-in user's installs of the package were reported, in order. */
    private static List<String> reports(ServerStandIn server, String packageName) {
        return server.rows("install").stream().filter(r -> packageName.equals(r.optString("pkg_name"))
                && "installer_1".equals(r.optString("userid"))).map(r -> r.has("update") ? "update" : "exist").collect(Collectors.toList());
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
