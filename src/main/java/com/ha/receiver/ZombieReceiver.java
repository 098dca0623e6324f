package com.ha.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * Splash screens left behind by an earlier start (a task the system brought back) are zombies: each
 * new splash calls call(), which finishes every splash registered before it and registers itself.
 */
public class ZombieReceiver extends BroadcastReceiver {
	public static final String ACTION_ZOMBIE = "com.ha.action.ZOMBIE";

	/**
	 * The reference is weak, so a registered receiver does not keep a closed splash in memory.
	 */
	private final WeakReference<Activity> activity;

	private ZombieReceiver(Activity activity) {
		this.activity = new WeakReference<Activity>(activity);
	}

	public static void call(Activity activity) {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
		// The broadcast runs synchronously before this splash registers, so it finishes only older
		// splashes and never this one.
		manager.sendBroadcastSync(new Intent(ACTION_ZOMBIE));
		manager.registerReceiver(new ZombieReceiver(activity), new IntentFilter(ACTION_ZOMBIE));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each receiver answers once and unregisters, so the manager keeps no finished splashes.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
		Activity zombie = activity.get();
		if (zombie != null && !zombie.isFinishing()) {
			zombie.finish();
		}
	}
}
