/* TEMPORARY, branch w14 only: a compile-only placeholder for the real class in src/main/java, which
 * another issue brings into the build. Not to be merged: delete pending/ and its pom.xml entry. */
package com.ha.mobi.activity;

import android.app.Activity;
import android.content.Context;

public class ChattingPopupActivity extends Activity {
    public static void showPopup(Context context, String userid, String usernick, String title, String message, boolean b) {
    }
}
