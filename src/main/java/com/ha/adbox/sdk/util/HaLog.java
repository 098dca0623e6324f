/*
 * Writes to Android's Log under one tag and prefixes each message with the calling file and
 * method, for example "[ADBoxAppPlayReceiver::onReceive] complete". Every public method does
 * nothing until debug(true) is called. After that, it skips callers whose file name has been
 * listed through exclude.
 */
package com.ha.adbox.sdk.util;

import android.util.Log;

public class HaLog {

    private static final String TAG = "Hungryapp";

    /**
     * Defaults to false, so nothing is logged until debug(true) is called.
     */
    private static boolean sIsDebug = false;

    private static String[] excludeFile;

    private HaLog() {
    }

    public static void debug(boolean isDebug) {
        sIsDebug = isDebug;
    }

    /**
     * Replaces the whole list rather than adding to it. Names are matched without the .java
     * suffix, so exclude("HaBundleUtil") silences that file, and exclude() with no arguments
     * empties the list.
     */
    public static void exclude(String ... excludeFile) {
        HaLog.excludeFile = excludeFile;
    }

    public static final void e() {
        if(!sIsDebug) {
            return;
        }

        if(isExcluded()) {
            return;
        }

        Log.e(TAG, buildLogMsg(""));
    }

    public static final void e(String message) {
        if(!sIsDebug) {
            return;
        }

        if(isExcluded()) {
            return;
        }

        Log.e(TAG, buildLogMsg(message));
    }

    public static final void w() {
        if(!sIsDebug) {
            return;
        }

        if(isExcluded()) {
            return;
        }

        Log.w(TAG, buildLogMsg(""));
    }

    public static final void w(String message) {
        if(!sIsDebug) {
            return;
        }

        if(isExcluded()) {
            return;
        }

        Log.w(TAG, buildLogMsg(message));
    }

    public static final void i() {
        if(!sIsDebug) {
            return;
        }

        if(isExcluded()) {
            return;
        }

        Log.i(TAG, buildLogMsg(""));
    }

    public static final void i(String message) {
        if(!sIsDebug) {
            return;
        }

        if(isExcluded()) {
            return;
        }

        Log.i(TAG, buildLogMsg(message));
    }

    public static final void d() {
        if(!sIsDebug) {
            return;
        }

        if(isExcluded()) {
            return;
        }

        Log.d(TAG, buildLogMsg(""));
    }

    public static final void d(String message) {
        if(!sIsDebug) {
            return;
        }

        if(isExcluded()) {
            return;
        }

        Log.d(TAG, buildLogMsg(message));
    }

    public static final void v() {
        if(!sIsDebug) {
            return;
        }

        if(isExcluded()) {
            return;
        }

        Log.v(TAG, buildLogMsg(""));
    }

    public static final void v(String message) {
        if(!sIsDebug) {
            return;
        }

        if(isExcluded()) {
            return;
        }

        Log.v(TAG, buildLogMsg(message));
    }

    /**
     * This must be called directly from a public log method, because the fixed stack index below
     * assumes exactly that call depth. An extra wrapper method in between would make it inspect
     * the wrong frame.
     */
    private static boolean isExcluded() {
        if(excludeFile==null||excludeFile.length==0) {
            return false;
        }

        boolean isExcluded = false;

        // index 4 is the code that called the public log method
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        String fileName = element.getFileName().replace(".java", "");

        // The comparison is exact and case-sensitive against the file name with its suffix
        // removed.
        for(String file : excludeFile) {
            if(file.equals(fileName)) {
                isExcluded = true;
                break;
            }
        }

        return isExcluded;
    }

    /**
     * Builds "[File::method] message" under the same call-depth rule as isExcluded. The
     * no-argument overloads pass "", so they log only the bracketed location.
     */
    private static String buildLogMsg(String message) {
        // index 4 is the code that called the public log method
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(ste.getFileName().replace(".java", ""));
        sb.append("::");
        sb.append(ste.getMethodName());
        sb.append("] ");
        sb.append(message);

        return sb.toString();
    }
}
