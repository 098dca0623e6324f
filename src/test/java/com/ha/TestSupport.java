package com.ha;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ha.mobi.MobiApplication;
import com.ha.server.ServerStandIn;
import com.ha.service.InstallService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;

/** Shared by the job tests: the server stand-in, and waiting for the app's background tasks. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the server stand-in (once per JVM) and points the app's server setting at it. */
    public static ServerStandIn server() {
        return ServerStandIn.start();
    }

    /** Runs the main looper until done holds: background tasks post their results there. */
    public static void await(BooleanSupplier done) {
        // At most 500 rounds of idling plus a 10 ms sleep, so at least about 5 s of wall time. The
        // check runs before each round, so a condition that already holds costs no idle at all.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more after the loop, so a condition that became true during the last round
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** MobiApplication's start in a new process (the SDK starts once per process), with its install service running. */
    public static void startApp() throws Exception {
        Field init = HungryAppSdk.class.getDeclaredField("isInit");
        init.setAccessible(true);
        // set(null, ...) works only because isInit is static. Clearing it lets the SDK start again
        // for this application object.
        init.set(null, false);
        ((MobiApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Creates the install service as the system would, so its receivers exist before a test
        // broadcasts.
        Robolectric.buildService(InstallService.class).create();
    }

    /** Android's broadcast of a package added or removed; replacing when it is an update's. */
    public static void broadcast(String action, String packageName, boolean replacing) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        // Receivers run on the main looper, so it is idled before returning, and the receivers
        // have run by the time the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text shown under view, joined by new lines. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // isShown drops views that are hidden themselves or sit under a hidden parent, so only
        // text a user could see is collected.
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Depth first, in child order, so the text follows the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
