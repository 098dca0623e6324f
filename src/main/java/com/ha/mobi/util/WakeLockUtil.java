/*
 * Manages one process-wide partial CPU wake lock kept in a static field, which is created and
 * acquired only while no lock is stored. Callers pair acquireWakeLock with releaseWakeLock in one
 * of three ways: directly, after one second through acquireWakeLockNaturally, or after the system
 * screen-off timeout through releaseWakeLockWithSystemScreenOffDelay. Releasing clears the field,
 * so the next acquire builds a new lock. The delayed variants post to a Handler bound to the
 * calling thread's Looper, so that thread must have one.
 */
package com.ha.mobi.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

/**
 * WakeLock 관련 유틸
 */
public class WakeLockUtil {


    private static final String TAG = "WakeLockUtil";

    private static final int DEFAULT_DELAY = 15000;

    private static KeyguardManager.KeyguardLock mKeyguardLock = null;

    private static PowerManager.WakeLock sCpuWakeLock;


    /**
     * WakeLock을 잡고 1초 후에 바로 해제한다.
     */
    public static void acquireWakeLockNaturally(Context context) {
        acquireWakeLock(context);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                releaseWakeLock();
            }
        }, 1000);
    }


    /**
     * CPU WakeLock을 잡는다. 이미 잡혀 있으면 아무것도 하지 않는다.
     */
    public static void acquireWakeLock(Context context) {
        Log.e(TAG, "Acquiring cpu wake lock");
        Log.e(TAG, "wake sCpuWakeLock = "+sCpuWakeLock);
        if (sCpuWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            sCpuWakeLock = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE), "hello");
            // Acquired without a timeout, so the lock stays held until releaseWakeLock runs.
            sCpuWakeLock.acquire();
        }
    }



    /**
     * 시스템의 화면 꺼짐 유지 시간을 밀리초로 반환한다.
     *
     * @return 시스템의 화면 꺼짐 유지 시간. 밀리초 값. 최소 DEFAULT_DELAY.
     */
    private static int getSystemScreenOffDelay(Context context) {
        int screenOffDelay = 0;
        try {
            screenOffDelay = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Examples: a 30000 ms setting is kept, 10000 is raised to 15000, and a missing setting
        // stays 0 and also becomes 15000.
        if (screenOffDelay < DEFAULT_DELAY) {
            screenOffDelay = DEFAULT_DELAY;
        }
        return screenOffDelay;
    }


    /**
     * WakeLock을 시스템 화면 OFF 딜레이 후 해제한다.
     */
    public static void releaseWakeLockWithSystemScreenOffDelay(Context context){
        final int delay = getSystemScreenOffDelay(context);
        Log.d(TAG, "releaseCpuLock start, delay : " + delay);
        // The delayed task releases whatever lock the field holds when it runs, including one
        // acquired after this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                releaseWakeLock();
            }
        }, delay);
    }


    /**
     * 잡고 있는 WakeLock을 해제한다.
     */
    public static synchronized void releaseWakeLock() {
        Log.e(TAG, "Releasing cpu wake lock");
        Log.e(TAG, "relase sCpuWakeLock = "+sCpuWakeLock);
        if (sCpuWakeLock != null) {
            // The isHeld() check avoids the RuntimeException that WakeLock.release() throws for a
            // lock that is not held.
            if (sCpuWakeLock.isHeld()) {
                sCpuWakeLock.release();
            }
            sCpuWakeLock = null;
        }
    }




}
