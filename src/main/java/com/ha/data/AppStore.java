/*
 * Defines string constants identifying two app stores by name.
 */
package com.ha.data;

public class AppStore {
    public static final String GOOGLE_PLAY = "GOOGLE_PLAY";
    public static final String ONE_STORE = "ONE_STORE";
}
