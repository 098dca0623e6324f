package com.ha.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ha.HungryAppConfig;
import com.ha.HungryAppSdk;
import com.ha.util.GCMManager;
import com.ha.util.PreferenceUtil;

/**
 * While the lock screen is enabled this service runs in the foreground, with the notification that
 * HungryAppConfig.lockScreen configured, and tells the OnScreenStateChangedListener each time the
 * screen goes on or off (those broadcasts reach only receivers registered at run time).
 */
public class LockScreenService extends Service {
	private static final String PREF_ENABLED = "lock_screen_enabled";
	private static final int NOTIFICATION_ID = 7700;

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (HungryAppConfig.sOnScreenStateChangedListener != null) {
				HungryAppConfig.sOnScreenStateChangedListener.onScreenStateChanged(context, Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
			}
		}
	};

	/** Starts the service when the lock screen is enabled, else stops it. */
	public static void start(Context context) {
		Intent intent = new Intent(context, LockScreenService.class);
		if (!isEnabled(context)) {
			context.stopService(intent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	/** The user's choice; until there is one, the default given to HungryAppConfig.lockScreen. */
	public static boolean isEnabled(Context context) {
		PreferenceUtil pref = PreferenceUtil.with(context, HungryAppSdk.PREF_NAME);
		return pref.get(PREF_ENABLED, pref.get("lock_screen_default_enabled", false));
	}

	public static void setEnabled(Context context, boolean enabled) {
		PreferenceUtil.with(context, HungryAppSdk.PREF_NAME).put(PREF_ENABLED, enabled);
		start(context);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceUtil pref = PreferenceUtil.with(this, HungryAppSdk.PREF_NAME);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "lock_screen")
			.setContentTitle(pref.get("lock_screen_notification_title", ""))
			.setContentText(pref.get("lock_screen_notification_msg", ""))
			.setPriority(NotificationCompat.PRIORITY_LOW)
			.setOngoing(true);
		GCMManager.setNotificationIcon(this, builder);
		startForeground(NOTIFICATION_ID, builder.build());

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(screenReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
