package com.ha.adbox.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ha.util.PreferenceUtil;

/**
 * The ADBox SDK's preferences: com.ha.util.PreferenceUtil on the SDK's own file, so that
 * {@link #clear()} never touches the app's settings. get(String) gives null for a missing key.
 */
public class HaPreferenceUtil {
    /**
     * The file's name. Renaming it leaves every stored value behind in the old file.
     */
    static final String NAME = "adbox-sdk";

    /** Reset by ADBoxAd.init on every start. */
    public static final String p = "p";
    /** The app that ADBoxAppPlayReceiver reports as played, set by HaUtil.startAppPlay. */
    public static final String KEY_PACKAGE_NAME = "play_package_name";
    /** What the offer page handed over with that app, sent back with the report. */
    public static final String KEY_PLAY_DATA = "play_data";

    private final Context context;
    private final PreferenceUtil pref;

    private HaPreferenceUtil(Context context) {
        this.context = context;
        this.pref = PreferenceUtil.with(context, NAME);
    }

    /**
     * Each call wraps the file afresh; no instance is shared.
     */
    public static HaPreferenceUtil with(Context context) {
        return new HaPreferenceUtil(context);
    }

    public String get(String key) {
        // The has check makes a missing key null, rather than PreferenceUtil's own default.
        return pref.has(key) ? pref.get(key) : null;
    }

    public boolean get(String key, boolean defaultValue) {
        return pref.get(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return pref.getLong(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return pref.getInt(key, defaultValue);
    }

    public boolean put(String key, String value) {
        return pref.put(key, value);
    }

    public boolean put(String key, boolean value) {
        return pref.put(key, value);
    }

    public boolean putLong(String key, long value) {
        return pref.putLong(key, value);
    }

    public boolean putInt(String key, int value) {
        return pref.putInt(key, value);
    }

    /**
     * Drops the ad data of every spot ("data" + spot key) before a new load stores it again; the
     * app key, the user and a pending app play stay.
     */
    public void clear() {
        // The file is read through the Context directly, so it has to be the same name, NAME, that
        // the wrapper writes.
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            // Any key starting with "data" is removed, whatever follows it; all other keys stay.
            if (key.startsWith("data")) {
                editor.remove(key);
            }
        }
        // apply() updates memory at once and writes the file in the background.
        editor.apply();
    }
}
