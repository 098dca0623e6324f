package com.igaworks;

import android.app.Activity;

/**
 * Stand-in for the IGAWorks ad/analytics SDK (an ad service, not rebuilt): only the members the
 * app calls. It keeps the session state and sends nothing.
 */
public class IgawCommon {

    static boolean sessionStarted;

    public static void startSession(Activity activity) {
        sessionStarted = true;
    }

    public static void endSession() {
        sessionStarted = false;
    }
}
