package com.ha.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Every package that has been installed on the device since the SDK first ran: the packages found at
 * init, then each one InstallReceiver reports. Uninstalls do not remove a row.
 */
public class InstalledPackageDB {
	private static final String TABLE = "installed_package";
	private static final SQLiteHelper.Config CONFIG = new SQLiteHelper.Config("ha_installed_package.db", 1,
		new SQLiteHelper.Config.Table(TABLE,
			new SQLiteHelper.Config.Table.Field("package", SQLiteHelper.Config.Table.Field.TYPE_TEXT)));

	private static SQLiteHelper helper(Context context) {
		return SQLiteHelper.with(context, CONFIG);
	}

	/**
	 * Creates the db and, while it is empty, records the packages installed now (in the background).
	 */
	public static void init(Context context) {
		final Context appContext = context.getApplicationContext();
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				SQLiteHelper helper = helper(appContext);
				synchronized (helper) {
					if (count(helper, null) > 0)
						return;
					ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
					for (PackageInfo info : appContext.getPackageManager().getInstalledPackages(0)) {
						rows.add(toValues(info.packageName));
					}
					helper.insert(TABLE, rows);
				}
			}
		});
	}

	public static void insert(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName))
			return;
		SQLiteHelper helper = helper(context);
		synchronized (helper) {
			if (count(helper, packageName) == 0)
				helper.insert(TABLE, toValues(packageName));
		}
	}

	/** @return true when the package has been installed at some time */
	public static boolean isInstalled(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName))
			return false;
		SQLiteHelper helper = helper(context);
		synchronized (helper) {
			return count(helper, packageName) > 0;
		}
	}

	/** rows of the package, or of the whole table for null */
	private static int count(SQLiteHelper helper, String packageName) {
		int count = 0;
		SQLiteDatabase db = helper.openReadableDatabase();
		if (db != null) {
			Cursor cursor = packageName == null
				? db.rawQuery("select package from " + TABLE, null)
				: db.rawQuery("select package from " + TABLE + " where package = ?", new String[]{packageName});
			count = cursor.getCount();
			cursor.close();
		}
		helper.closeReadableDatabase();
		return count;
	}

	private static ContentValues toValues(String packageName) {
		ContentValues values = new ContentValues();
		values.put("package", packageName);
		return values;
	}
}
