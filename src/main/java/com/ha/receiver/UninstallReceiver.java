package com.ha.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ha.HungryAppConfig;

/**
 * ACTION_PACKAGE_REMOVED (registered by InstallService): tells HungryAppConfig's
 * OnUninstalledPackageListener, unless the package is only being replaced by an update.
 */
public class UninstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An update sends REMOVED with EXTRA_REPLACING before its ADDED. Skipping it keeps an
		// update from being taken for an uninstall.
		if (!Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) || intent.getData() == null
			|| intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
			return;
		String packageName = intent.getData().getSchemeSpecificPart();
		// The listener is optional; with none set, the removal is ignored.
		if (!TextUtils.isEmpty(packageName) && HungryAppConfig.sOnUninstalledPackageListener != null) {
			HungryAppConfig.sOnUninstalledPackageListener.onUninstalledPackage(context, packageName);
		}
	}
}
