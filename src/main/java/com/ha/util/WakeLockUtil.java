/*
 * Holds one static wake lock that keeps the screen on and wakes the device when it is acquired.
 * acquireWakeLockNaturally acquires it and schedules its release after the system screen-off
 * timeout, with a 15-second minimum.
 */
package com.ha.util;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

public class WakeLockUtil {

	private static final String TAG = "WakeLockUtil";

	/**
	 * Minimum hold time in milliseconds before the scheduled release.
	 */
	private static final int DEFAULT_DELAY = 15000;

	private static PowerManager.WakeLock sCpuWakeLock;

	public static void acquireWakeLockNaturally(Context context) {
		acquireWakeLock(context);
		releaseWakeLockWithSystemScreenOffDelay(context);
	}

	public static void acquireWakeLock(Context context) {
		// While the lock is held, repeated calls do nothing, so only one lock exists until
		// releaseWakeLock clears the field.
		if (sCpuWakeLock != null) {
			return;
		}						

		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);		
		sCpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE
				| PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"hello");

		sCpuWakeLock.acquire();
	}


	private static int getSystemScreenOffDelay(Context context) {
		int delay = 0;
		try {
			delay = android.provider.Settings.System.getInt(
					context.getContentResolver(),
					android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// For example, a 30000 ms timeout gives 30000; 10000 gives 15000; a missing setting reads
		// as 0 and gives 15000.
		return delay > DEFAULT_DELAY ? delay : DEFAULT_DELAY;
	}

	public static void releaseWakeLockWithSystemScreenOffDelay(Context context) {
		int delay = getSystemScreenOffDelay(context);
		Log.d(TAG, "releaseCpuLock start, delay : "+delay);
		// The Handler binds to the calling thread's Looper, so call this from a thread that has
		// one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				releaseWakeLock();
			}
		}, delay);
	}

	public synchronized static void releaseWakeLock() {
		Log.e(TAG, "Releasing cpu wake lock");
		Log.e(TAG, "relase sCpuWakeLock = "+sCpuWakeLock);
		// The isHeld check avoids releasing a lock that is no longer held. Clearing the field lets
		// the next acquireWakeLock create a new lock.
		if (sCpuWakeLock != null) {
			if(sCpuWakeLock.isHeld())
				sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
