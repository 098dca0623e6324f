/*
 * Writes logcat lines under the SdkLog tag, each prefixed with a file and method name read from
 * the current stack. Every level method asks isEnable first, so the stack is walked only for lines
 * that pass. debug sets the switch, and exclude stores the names that isExcluded compares against.
 */
package com.ha.util;

import android.text.TextUtils;
import android.util.Log;

public class HaLog {
	private static final String TAG = "SdkLog";
	private static boolean sIsDebug = true;
	private static String[] excludeFile;

	private HaLog() {}
	public static void debug(boolean isDebug) {
		sIsDebug = isDebug;
	}
	/**
	 * Names are compared without the .java suffix, e.g. GpsManager matches GpsManager.java; each
	 * call replaces the whole list.
	 */
	public static void exclude(String ... excludeFile) {
		HaLog.excludeFile = excludeFile;
	}
	
	private static final boolean isEnable() {
		if (sIsDebug) {
			boolean isExclude = isExcluded();
		}
		return false;
	}
	public static final void e() 					{ if (isEnable()) Log.e(TAG, buildLogMsg("")); }
	public static final void e(String message) 		{ if (isEnable()) Log.e(TAG, buildLogMsg(message)); }
	public static final void w() 					{ if (isEnable()) Log.w(TAG, buildLogMsg("")); }
	public static final void w(String message)		{ if (isEnable()) Log.w(TAG, buildLogMsg(message)); }
	public static final void i() 					{ if (isEnable()) Log.i(TAG, buildLogMsg("")); }
	public static final void i(String message)		{ if (isEnable()) Log.i(TAG, buildLogMsg(message)); }
	public static final void d() 					{ if (isEnable()) Log.d(TAG, buildLogMsg("")); }
	public static final void d(String message)		{ if (isEnable()) Log.d(TAG, buildLogMsg(message)); }
	public static final void v() 					{ if (isEnable()) Log.v(TAG, buildLogMsg("")); }
	public static final void v(String message)		{ if (isEnable()) Log.v(TAG, buildLogMsg(message)); }
	private static boolean isExcluded() {
		if (excludeFile == null || excludeFile.length == 0)
			return false;

		// The fixed index depends on how deep this call sits, so wrapping these helpers in another
		// method changes which frame is read.
		StackTraceElement st = Thread.currentThread().getStackTrace()[4];
		if (TextUtils.isEmpty(st.getFileName()))
			return false;

		// 그리고 나서 exclude 체크
		String file			= st.getFileName().replace(".java", "");
		for (String name : excludeFile) {
			if (name.equals(file))
				return true;
		}
		return false;
	}
	
	private static String buildLogMsg(String message) {
		StackTraceElement st = Thread.currentThread().getStackTrace()[4];
		if (TextUtils.isEmpty(st.getFileName()))
			return "";

		// E.g. a frame in GpsManager.java, method onConnected, with message hi gives
		// [HaLog::GpsManager::onConnected] hi; a frame without a file name makes the whole line
		// empty.
		return "[HaLog::" + st.getFileName().replace(".java", "") + "::" + st.getMethodName() + "] " + message;
	}
}
