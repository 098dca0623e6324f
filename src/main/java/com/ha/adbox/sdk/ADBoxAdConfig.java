/*
 * Shared constants: preference keys, default flags, the SDK version sent to the server, and the
 * fallback theme color.
 */
package com.ha.adbox.sdk;

import android.graphics.Color;

class ADBoxAdConfig {
    public static final String PREF_APP_KEY = "app_key";
    public static final String PREF_USER_ID = "userid";
    public static final boolean DEFAULT_ENABLE = true;
    public static final boolean DEFAULT_POPUP = false;
    public static final int VERSION = 3;
    public static final int DEFAULT_COLOR = Color.parseColor("#86CF00");
}
