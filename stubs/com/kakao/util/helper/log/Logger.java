// Stand-in for the Kakao SDK v1 (sign-in is not rebuilt here): its Logger, writing to logcat.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
	public static void d(String msg) {
		Log.d("KakaoSDK", msg);
	}
}
