package com.ha.mobi.util;

import android.app.Activity;

/**
 * Back key of a tab screen: hands the press on to the screen that hosts the tabs (the main screen shows its
 * close dialog). A screen that hosts itself closes. The callers' second value is not read.
 */
public class BackHandler {
    private final Activity activity;
    private boolean handing;

    public BackHandler(Activity activity, int tab) {
        this.activity = activity;
    }

    public void onBackPressed() {
        // The flag is set only while the press is handed on. A call back in here means the screen
        // hosts itself, so it closes instead of recursing.
        if (handing) {
            activity.finish();
            return;
        }
        handing = true;
        try {
            activity.onBackPressed();
        } finally {
            handing = false;
        }
    }
}
