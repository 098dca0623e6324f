// Stand-in for the Facebook SDK 4.x (sign-in is not rebuilt here): no setup is needed, so it is always initialized.
package com.facebook;

public final class FacebookSdk {
	public static boolean isInitialized() {
		return true;
	}

	/** The stand-in's setting: signin.facebook.KEY, a Java system property. */
	public static String setting(String key) {
		return System.getProperty("signin.facebook." + key);
	}
}
