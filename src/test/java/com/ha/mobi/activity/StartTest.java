package com.ha.mobi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ha.TestSupport;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.server.HttpManager;
import com.ha.template.HaSplashActivity;
import com.ha.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

/** The start: the launcher's splash, the permission prompt, join or log in, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        TestSupport.server();
        // The reset runs here and again in tearDown, so each test starts as a fresh process.
        newProcess();
    }

    /** A start in a new process: the splash's skip flag and the app's globals are not yet set. */
    static void newProcess() {
        // These fields are static and keep their values between tests unless reset here.
        HaSplashActivity.skipSplash = false;
        MobiApplication.USER_ID = "";
        MobiApplication.ADMIN = false;
        MobiApplication.BAN_WORD.clear();
        MobiApplication.FUNCTION_ONOFF_TABLE.clear();
        MobiApplication.FACEBOOK_MISSION_INFO_MSG = ""; // LoadValueTask's: a dialog before the Facebook share
    }

    @After
    public void tearDown() {
        newProcess();
        // Clears the sign-in id so later tests don't sign in as this user.
        System.clearProperty("signin.facebook.id");
    }

    /** The launcher activity, as Android resolves it from the manifest. */
    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts the launcher, answers the permission prompt as a user would, and returns the screen it goes on to. */
    static Intent launch() {
        Intent launcher = launcher();
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return answerPermissionPrompt(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
    }

    /** The user reads the permission notice, presses OK and allows the phone permission. */
    static Intent answerPermissionPrompt(Activity splash) {
        allow(splash);
        return next(splash);
    }

    private static void allow(Activity splash) {
        // get() throws if no shown dialog has the OK button, which means the prompt never
        // appeared.
        Dialog prompt = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.permissionOkButton) != null).findFirst().get();
        prompt.findViewById(R.id.permissionOkButton).performClick();
        // Lets the click's permission request run before it is checked.
        idle();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the system permission screen off the started queue, so next() sees the app's own
        // next screen.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        // The grant comes before the result, as on a device, so the splash's own permission check
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Runs the main looper, its clock too, until activity starts another screen or 20 s have passed. */
    static Intent next(Activity activity) {
        Intent started = null;
        // Runs at most 200 rounds of 100 ms, which is 20 s on the looper clock. It stops early
        // when a screen starts or the activity finishes, and returns null if neither happens.
        for (int i = 0; i < 200 && started == null && !activity.isFinishing(); i++) {
            idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    private static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && TestSupport.texts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        return null;
    }

    static void idle() {
        // Moves the looper clock on by 100 ms. The short real sleep lets background threads post
        // their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static LoginActivity loginScreen() {
        Intent next = launch();
        // With no stored user, the splash goes to NewLoginActivity, which is used here as the
        // LoginActivity.
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewLoginActivity.class, next).setup().get();
    }

    /** Types the phone number and the code as given, ticks the agreements and presses start. */
    private static Intent join(LoginActivity login, String code, boolean agree) {
        ((EditText) login.findViewById(R.id.phonnum)).setText("01055556666");
        ((EditText) login.findViewById(R.id.secureInput)).setText(code);
        ((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.checkBox2)).setChecked(agree);
        login.findViewById(R.id.start).performClick();
        return next(login);
    }

    private static String code(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.secureText)).getText().toString();
    }

    @Test
    public void firstStartShowsLoginAndJoinReachesMain() {
        LoginActivity login = loginScreen();
        assertTrue(login.findViewById(R.id.start).isShown());
        assertEquals("", MobiUtil.getUserId(login));

        // Types back the code the screen shows, so it matches.
        Intent main = join(login, code(login), true);
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        String userId = MobiUtil.getUserId(login);
        assertFalse(userId.isEmpty());
    }

    @Test
    public void snsSignInThenJoinReachesMain() {
        System.setProperty("signin.facebook.id", "fb_900");
        LoginActivity login = loginScreen();
        login.findViewById(R.id.bt_facebook).performClick();
        assertNull(next(login)); // a new account: the stand-in has no such user, so the screen asks to join
        Intent main = join(login, code(login), true);
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("fb_900", MobiUtil.getUserId(login));
    }

    @Test
    public void storedUserLogsInAndGoesStraightToMain() {
        // A member stored locally, with its id in preferences, is what lets the login screen pass
        // straight through.
        new MemberDB(RuntimeEnvironment.getApplication()).join(null, null, "stored_1", "01011112222", true, true, true);
        PreferenceUtil.with(RuntimeEnvironment.getApplication()).put("id", "stored_1");
        Intent next = launch();
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        Activity router = Robolectric.buildActivity(NewLoginActivity.class, next).setup().get();
        // The login screen forwards to main during setup and finishes.
        assertEquals(NewMainActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        assertTrue(router.isFinishing());
    }

    @Test
    public void refusedJoinShowsTheMessageAndStays() {
        LoginActivity login = loginScreen();
        // Adding "9" makes the code mismatch, so nothing starts and next() returns null.
        assertNull(join(login, code(login) + "9", true));
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The security code does not match."));
        ShadowDialog.getLatestDialog().dismiss();
        // The second agreement is left unticked here.
        assertNull(join(login, code(login), false));
        String shown = TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Please agree to both terms."));
        assertFalse(login.isFinishing());
        // Neither refusal stored a user id.
        assertEquals("", MobiUtil.getUserId(login));
    }

    @Test
    public void offeredUpdateCancelGoesOnToLogin() throws Exception {
        // Sets the server's latest version to 99 so the update offer appears. The finally block
        // sets it back to "0" for later tests.
        JSONObject update = TestSupport.server().table("setting").stream().filter(r -> r.optString("name").equals("update")).findFirst().get();
        update.put("latest_version", "99");
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
            // Waits up to 100 idles, 10 s on the looper clock, for the offer.
            for (int i = 0; i < 100 && dialogWith("A new version is out.") == null; i++) idle();
            dialogWith("A new version is out.").findViewById(R.id.no).performClick();
            // After the update is cancelled, the permission prompt still follows.
            allow(splash);
            assertEquals(NewLoginActivity.class.getName(), next(splash).getComponent().getClassName());
        } finally {
            update.put("latest_version", "0");
        }
    }

    @Test
    public void serverDownShowsConnectionFailed() {
        PreferenceUtil.with(RuntimeEnvironment.getApplication()).put("id", "stored_1");
        System.setProperty(HttpManager.SERVER_PROPERTY, "http://127.0.0.1:9");
        try {
            assertNull(launch());
            // The failure message may appear as a toast or as a dialog, so both are searched.
            String shown = ShadowToast.getTextOfLatestToast() + "\n"
                    + TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(shown, shown.contains("서버 접속이 원활하지 않습니다."));
        } finally {
            TestSupport.server();
        }
    }
}
