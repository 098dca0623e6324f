package com.ha.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.ha.receiver.InstallReceiver;
import com.ha.receiver.UninstallReceiver;

import java.util.ArrayList;

/**
 * Since Android 8 the manifest cannot register for package broadcasts, so this service registers
 * InstallReceiver and UninstallReceiver while it runs; a receiver that HungryAppSdk.init disabled
 * stays out.
 */
public class InstallService extends Service {
	private final ArrayList<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	public static void start(Context context) {
		// From Android 8 on, this must be called while the app is in the foreground, because
		// background service starts are refused.
		context.startService(new Intent(context, InstallService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		register(new InstallReceiver(), Intent.ACTION_PACKAGE_ADDED);
		register(new UninstallReceiver(), Intent.ACTION_PACKAGE_REMOVED);
	}

	private void register(BroadcastReceiver receiver, String action) {
		ComponentName component = new ComponentName(this, receiver.getClass());
		// Only an explicit DISABLED skips a receiver. The default state counts as on.
		if (getPackageManager().getComponentEnabledSetting(component) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
			return;
		IntentFilter filter = new IntentFilter(action);
		// Package broadcasts carry "package:" data, so without the scheme the filter matches none
		// of them.
		filter.addDataScheme("package");
		// RECEIVER_NOT_EXPORTED keeps other apps out while the system's package broadcasts still
		// arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
		// Only registered receivers are kept, so onDestroy unregisters nothing it never
		// registered.
		receivers.add(receiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY has the system recreate the service after it is killed, so onCreate
		// registers the receivers again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		for (BroadcastReceiver receiver : receivers)
			unregisterReceiver(receiver);
		receivers.clear();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
