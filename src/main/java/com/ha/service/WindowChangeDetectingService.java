package com.ha.service;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.ha.HungryAppSdk;

/**
 * Accessibility service that keeps the package of the window in front, for RunningAppCheckUtil, and
 * hands each change to the listener of HungryAppConfig.getOnWindowChangeDetectingServiceListener().
 */
public class WindowChangeDetectingService extends AccessibilityService {

	public interface OnWindowChangeDetectingServiceListener {
		void onWindowChanged(Context context, String packageName, String className);
	}

	private static String runningPackageName;

	/** @return the package of the window in front, or null before the first change */
	public static String getRunningPackageName() {
		return runningPackageName;
	}

	/** @return true when the user has turned this service on in the accessibility settings */
	public static boolean isActivated(Context context) {
		String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (TextUtils.isEmpty(services))
			return false;
		ComponentName self = new ComponentName(context, WindowChangeDetectingService.class);
		for (String service : services.split(":")) {
			if (self.equals(ComponentName.unflattenFromString(service)))
				return true;
		}
		return false;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null)
			return;
		runningPackageName = event.getPackageName().toString();
		if (HungryAppSdk.config != null) {
			OnWindowChangeDetectingServiceListener listener = HungryAppSdk.config.getOnWindowChangeDetectingServiceListener();
			if (listener != null) {
				listener.onWindowChanged(this, runningPackageName, event.getClassName() == null ? null : event.getClassName().toString());
			}
		}
	}

	@Override
	public void onInterrupt() {
	}
}
