/*
 * Wraps one SharedPreferences file chosen at construction. The name used is the one passed in,
 * else a name saved under "pref_name" in the fixed "hungryapp-sdk" file, else the default
 * preferences. Writes go through apply. Every read goes through get(String, String), which turns
 * whatever type is stored into a string; the typed getters parse that string back and fall back to
 * their default when it does not parse.
 */
package com.ha.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceUtil {
    public static String PREF_FIRST = "hungryapp_sdk_first";
    public static String PREF_APP_PLAY_DATA = "hungryapp_sdk_app_play_data";
    public static String PREF_APP_PLAY_PACKAGE_NAME = "hungryapp_sdk_app_play_package_name";
    public static String PREF_PUSH_SMALL_ICON = "hungryapp_sdk_push_small_icon";
    public static String PREF_PUSH_LARGE_ICON = "hungryapp_sdk_push_large_icon";
    public static String PREF_APP_STORE = "hungryapp_sdk_app_store";
    public static String PREF_REFERRER = "hungryapp_sdk_referrer";

    static String PREF_GOOGLE_AD_ID = "hungryapp_sdk_google_ad_id";
    static String PREF_BADGE_COUNT = "hungryapp_sdk_badge_count";
    static String PREF_UNIQUE_ID = "hungryapp_sdk_unique_id";

    protected SharedPreferences sharedPreferences;

    /**
     * Saves the name that with(cxt) uses when none is passed. It affects only instances created
     * afterwards, because the constructor reads it once.
     */
    public static void setSharedPreferencesName(Context cxt, String name) {
        SharedPreferences sharedPreferences = cxt.getSharedPreferences("hungryapp-sdk", Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString("pref_name", name).apply();
    }

    public static String getSharedPreferencesName(Context cxt) {
        SharedPreferences sharedPreferences = cxt.getSharedPreferences("hungryapp-sdk", Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("pref_name", "");
    }

    /**
     * An empty stored name, which is what getSharedPreferencesName returns when none was saved,
     * leads to the default preferences file.
     */
    private PreferenceUtil(Context cxt, String name) {
        if (TextUtils.isEmpty(name)) {
            name = getSharedPreferencesName(cxt);
        }
        if (TextUtils.isEmpty(name)) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cxt);
        } else {
            sharedPreferences = cxt.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        }
    }

    public static PreferenceUtil with(Context cxt) {
        return new PreferenceUtil(cxt, null);
    }

    public static PreferenceUtil with(Context cxt, String name) {
        return new PreferenceUtil(cxt, name);
    }

    /**
     * apply writes asynchronously and reports nothing, so every put returns true.
     */
    private boolean put(SharedPreferences.Editor editor) {
        editor.apply();
        return true;
    }

    public boolean put(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        return put(editor);
    }

    public boolean put(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        return put(editor);
    }

    public boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        return put(editor);
    }

    public boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        return put(editor);
    }

    public boolean putFloat(String key, float value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        return put(editor);
    }

    public String get(String key) {
        return get(key, "");
    }

    /**
     * Returns defaultValue for a missing key. Otherwise it tries string, long, int, float and
     * boolean in turn, each getter throwing ClassCastException on a type mismatch; a string set
     * falls through to defaultValue. A stored value equal to its type's sentinel (Long.MIN_VALUE,
     * Integer.MIN_VALUE, Float.MIN_VALUE) reads as defaultValue. For example, an int 7 fails as
     * string and long, then returns "7".
     */
    public String get(String key, String defaultValue) {
        if (!has(key))
            return defaultValue;

        try {
            return sharedPreferences.getString(key, defaultValue);
        } catch (ClassCastException e1) {
            try {
                long data = sharedPreferences.getLong(key, Long.MIN_VALUE);
                return data == Long.MIN_VALUE ? defaultValue : "" + data;
            } catch (ClassCastException e2) {
                try {
                    int data = sharedPreferences.getInt(key, Integer.MIN_VALUE);
                    return data == Integer.MIN_VALUE ? defaultValue : "" + data;
                } catch (ClassCastException e3) {
                    try {
                        float data = sharedPreferences.getFloat(key, Float.MIN_VALUE);
                        return data == Float.MIN_VALUE ? defaultValue : "" + data;
                    } catch (ClassCastException e4) {
                        try {
                            return "" + sharedPreferences.getBoolean(key, false);
                        } catch (ClassCastException e5) {
                            return defaultValue;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads through the string form: "1" or "true" in any case give true, and "0", "false" or ""
     * give false. Anything else gives defaultValue, so a stored int 1 reads as true and an int 2
     * as defaultValue.
     */
    public boolean get(String key, boolean defaultValue) {
        String value = get(key, "" + defaultValue);
        boolean returnValue;
        if (value.equals("1") || value.equalsIgnoreCase("true")) {
            returnValue = true;
        } else if (value.equals("0") || value.equalsIgnoreCase("false") || value.equals("")) {
            returnValue = false;
        } else {
            returnValue = defaultValue;
        }
        return returnValue;
    }

    /**
     * Text or numbers that parse as long are returned. A stored float such as 2.5 becomes "2.5",
     * fails parseLong and gives defaultValue.
     */
    public long getLong(String key, long defaultValue) {
        String value = get(key, "" + defaultValue);
        long returnValue;
        try {
            returnValue = Long.parseLong(value);
        } catch (NumberFormatException e) {
            returnValue = defaultValue;
        }
        return returnValue;
    }

    /**
     * A stored long beyond int range, such as 5000000000, fails parseInt and yields defaultValue,
     * as does a stored boolean.
     */
    public int getInt(String key, int defaultValue) {
        String value = get(key, "" + defaultValue);
        int returnValue;
        try {
            returnValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            returnValue = defaultValue;
        }
        return returnValue;
    }

    /**
     * A stored int 3 becomes "3" and parses to 3.0. A stored boolean gives "true", which fails to
     * parse and yields defaultValue.
     */
    public float getFloat(String key, float defaultValue) {
        String value = get(key, "" + defaultValue);
        float returnValue;
        try {
            returnValue = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            returnValue = defaultValue;
        }
        return returnValue;
    }

    public boolean has(String key) {
        return sharedPreferences.contains(key);
    }

}
