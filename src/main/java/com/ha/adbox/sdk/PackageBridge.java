/*
 * Public static forwarders that let code outside this package reach package-private parts: the
 * default color, an activity's ad data, play-result reporting, and the SDK version.
 */
package com.ha.adbox.sdk;

import android.content.Context;

/**
 * @hide
 */
public class PackageBridge {
    public static int dc() {
        return ADBoxAdConfig.DEFAULT_COLOR;
    }
    public static ADBoxAdData ad(ADBoxAdActivity activity) {
        return activity.getAdData();
    }
    public static String pa(Context context, String packageName, int result, String data) {
        return new ADBoxAdServer(context).playApp(packageName, result, data);
    }
    /**
     * Same as pa, under a second name.
     */
    public static String playApp2(Context context, String packageName, int result, String data) {
        return pa(context, packageName, result, data);
    }
    public static int v() {
        return ADBoxAdConfig.VERSION;
    }
}
