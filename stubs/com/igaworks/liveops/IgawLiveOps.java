package com.igaworks.liveops;

import android.content.Context;

/**
 * Stand-in for IGAWorks LiveOps (the ad service's push, not rebuilt): only the members the app
 * calls. It keeps the switch the app sets and sends nothing.
 */
public class IgawLiveOps {

    static boolean initialized;
    static boolean serviceEnabled = true;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void resume(Context context) {
    }

    public static void enableService(Context context, boolean enable) {
        serviceEnabled = enable;
    }
}
