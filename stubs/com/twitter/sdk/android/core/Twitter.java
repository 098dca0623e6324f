// Stand-in for Twitter Kit 3.x (sign-in is not rebuilt here): nothing to set up.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
	public static void initialize(Context context) {
	}

	/** The stand-in's setting: signin.twitter.KEY, a Java system property. */
	public static String setting(String key) {
		return System.getProperty("signin.twitter." + key);
	}
}
