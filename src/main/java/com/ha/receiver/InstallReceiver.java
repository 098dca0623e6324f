package com.ha.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ha.HungryAppConfig;
import com.ha.sqlite.InstalledPackageDB;

/**
 * ACTION_PACKAGE_ADDED (registered by InstallService): tells HungryAppConfig's OnInstalledPackageListener,
 * then records the package in InstalledPackageDB.
 */
public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The data is "package:<name>"; without it there is nothing to record.
		if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null)
			return;
		// The scheme-specific part is the bare package name without "package:".
		String packageName = intent.getData().getSchemeSpecificPart();
		if (TextUtils.isEmpty(packageName))
			return;

		// the listener is told first, so it can still see whether the package was installed before
		if (HungryAppConfig.sOnInstalledPackageListener != null) {
			// EXTRA_REPLACING is true when this install updates a package already on the device.
			boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			HungryAppConfig.sOnInstalledPackageListener.onInstalledPackage(context, packageName, isReplace);
		}
		InstalledPackageDB.insert(context, packageName);
	}
}
