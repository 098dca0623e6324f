package com.ha.mobi.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.ha.mobi.BlankActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Acts only when the package named by SMART_MANAGER_PACKAGE_NAME is installed, on boot and on its
 * own daily alarm broadcast.
 */
public class AvoidSmartManagerReceiver extends BroadcastReceiver {
	private static final String SMART_MANAGER_PACKAGE_NAME = "com.samsung.android.sm";
	public static final String ACTION_AVOID_SMART_MANAGER = "com.ha.action.AVOID_SMART_MANAGER";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || ACTION_AVOID_SMART_MANAGER.equals(intent.getAction())) {
			Log.v("", "AvoidReciver onReceive");

			boolean exist = false;
			try {
				// Any lookup failure counts as not installed.
				context.getPackageManager().getApplicationInfo(SMART_MANAGER_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
				exist = true;
			} catch (PackageManager.NameNotFoundException e) {
				exist = false;
			} catch (Exception e) {
				exist = false;
			}

			if (exist) {
				// Waits a random 0 to 2999 ms before acting.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// At boot BlankActivity always starts. From the alarm it starts only when
						// the "avoid" extra is set and the screen is not interactive.
						if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
							startBlankActivity(context);
						} else if (intent.getBooleanExtra("avoid", false)){
							if (!isScreenOn(context)) {
								startBlankActivity(context);
							}
						}

						// Every run re-arms the alarm, so the broadcast repeats daily.
						setNextDayAlarm(context);
					}
				}, (new Random()).nextInt(3000));
			}
		}
	}

	private void startBlankActivity(Context context) {
		Intent intent = new Intent(context, BlankActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// Schedules the next broadcast for 04:00 on the following day
	private void setNextDayAlarm(Context context) {
		AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(ACTION_AVOID_SMART_MANAGER);
		intent.putExtra("avoid", true);
		// Intent matching ignores extras, so request code 0 plus this action identify the single
		// alarm, which is cancelled before re-arming.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null) {
			mAlarmManager.cancel(pIntent);
			pIntent.cancel();
		}

		// After the cancel above, FLAG_NO_CREATE finds nothing, so this block runs on every call.
		if(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) == null){
			pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			String today = toString(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
			// Parsed in the default time zone. Any time of day yields 04:00 of that day, and
			// addDate moves it to 04:00 the next day, even when run before 04:00.
			Date d = toDate(today + " 04:00:00", "yyyy-MM-dd HH:mm:ss");
			if (d != null) {
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, addDate(d, 1).getTime(), pIntent);
			}
		}
	}

	/**
	 * Calendar handles month and year rollover, e.g. the last day of a month becomes the first of
	 * the next.
	 */
	private Date addDate(Date d, int day) {
		if(d!=null){
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			c.add(Calendar.DAY_OF_MONTH, day);
			d = new Date(c.getTimeInMillis());
		}

		return d;
	}

	private String toString(Date date, String format) {
		String result = null;
		if (date != null) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(format);
				result = formatter.format(date);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private Date toDate(String dateString, String format) {
		Date date = null;
		if (!TextUtils.isEmpty(dateString)) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(format);
				date = formatter.parse(dateString);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return date;
	}

	@SuppressLint("NewApi")
	public static boolean isScreenOn(Context context) {
		PowerManager powerManager =	(PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// isInteractive exists from API 20. Older versions use isScreenOn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			return powerManager.isInteractive();
		} else {
			return powerManager.isScreenOn();
		}
	}
}
