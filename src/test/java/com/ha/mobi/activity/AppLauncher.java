package com.ha.mobi.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ha.TestSupport;
import com.ha.mobi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README "Start the app"), not a test: its name is outside surefire's default includes.
 * Runs the app under Robolectric with the server stand-in, from the manifest's Application and the launcher
 * that the PackageManager resolves, answers the permission prompt, and prints each screen it reaches.
 * With -Dphone=<number> it joins on the login screen with that number and goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.RealTabActivity.class, RealTabHost.TabActivities.class})
public class AppLauncher {
    @Test
    public void start() throws Exception {
        TestSupport.server();
        System.out.println("== application " + RuntimeEnvironment.getApplication().getClass().getName());
        // The launcher the PackageManager resolves for the app.
        Intent intent = StartTest.launcher();
        String phone = System.getProperty("phone", "");
        while (intent != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Only the splash screen gets the permission prompt answered. That returns the screen
            // it goes on to, or null.
            intent = screen == SplashActivity.class ? StartTest.answerPermissionPrompt(activity) : null;
            System.out.println("== screen " + screen.getName() + "\n" + TestSupport.texts(activity.getWindow().getDecorView()));
            // Joins only when the prompt led nowhere, the login screen stays open and a phone
            // number was given.
            if (intent == null && activity instanceof LoginActivity && !activity.isFinishing() && !phone.isEmpty()) {
                ((EditText) activity.findViewById(R.id.phonnum)).setText(phone);
                // The security code is read off the screen and typed back in, as a user would.
                String code = ((TextView) activity.findViewById(R.id.secureText)).getText().toString();
                ((EditText) activity.findViewById(R.id.secureInput)).setText(code);
                ((CheckBox) activity.findViewById(R.id.checkBox1)).setChecked(true);
                ((CheckBox) activity.findViewById(R.id.checkBox2)).setChecked(true);
                System.out.println("== joining with " + phone + ", security code " + code);
                activity.findViewById(R.id.start).performClick();
            }
            // The screen the activity started. The loop ends when there is none.
            if (intent == null) intent = StartTest.next(activity);
        }
    }
}
