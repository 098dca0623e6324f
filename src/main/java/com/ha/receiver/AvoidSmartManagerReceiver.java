package com.ha.receiver;

/**
 * The receiver HungryAppSdk.init sends "com.ha.action.AVOID_SMART_MANAGER" to. The app's
 * com.ha.mobi.receiver.AvoidSmartManagerReceiver answers that action (and BOOT_COMPLETED) and does the work.
 */
public class AvoidSmartManagerReceiver extends com.ha.mobi.receiver.AvoidSmartManagerReceiver {
}
