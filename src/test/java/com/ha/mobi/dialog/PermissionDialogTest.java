package com.ha.mobi.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ha.mobi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    /** HaSplashActivity sets a dismiss listener that resumes the permission check, then shows it. */
    @Test
    public void okButtonDismissesAndResumesThePermissionCheck() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionDialog dialog = new PermissionDialog(activity);
        final boolean[] resumed = {false};
        // Plays the part of the splash's listener that resumes the permission check.
        dialog.setOnDismissListener(d -> resumed[0] = true);
        dialog.show();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.permissionOkButton).performClick();
        // Dialog delivers the dismiss listener through a message on the main looper, so the looper
        // must run first.
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertTrue(resumed[0]);
    }
}
