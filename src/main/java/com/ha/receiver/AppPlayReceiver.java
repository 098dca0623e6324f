package com.ha.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ha.HungryAppSdk;
import com.ha.util.HaLog;
import com.ha.util.PreferenceUtil;

/**
 * The alarm HaUtil.startAppPlay sets ends here: the stored package name and play data (the referrer)
 * are read and cleared, and HungryAppConfig.onPlayedApp gets the seconds since the app was started, or
 * a negative code when nothing was played: -100 no intent, -200 no stored package, -201 another action.
 */
public class AppPlayReceiver extends BroadcastReceiver {

    public static final String ACTION_APP_PLAY = "com.ha.action.APP_PLAY";
    /** SystemClock.elapsedRealtime() when the app was started */
    public static final String EXTRA_START_TIME = "start_time";

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceUtil pref = PreferenceUtil.with(context);
        String packageName = pref.get(PreferenceUtil.PREF_APP_PLAY_PACKAGE_NAME, "");
        String referrer = pref.get(PreferenceUtil.PREF_APP_PLAY_DATA, "");
        // Cleared before any check, so each stored play is reported at most once.
        pref.put(PreferenceUtil.PREF_APP_PLAY_PACKAGE_NAME, "");
        pref.put(PreferenceUtil.PREF_APP_PLAY_DATA, "");

        int playTime;
        if (intent == null) {
            playTime = -100;
        } else if (TextUtils.isEmpty(packageName)) {
            playTime = -200;
        } else if (!ACTION_APP_PLAY.equalsIgnoreCase(intent.getAction())) {
            playTime = -201;
        } else {
            long now = SystemClock.elapsedRealtime();
            // A missing start time counts as now, giving 0 seconds. elapsedRealtime ignores clock
            // changes; for example, 95,400 ms later gives 95.
            playTime = (int) ((now - intent.getLongExtra(EXTRA_START_TIME, now)) / 1000);
        }
        HaLog.d(packageName + " play time : " + playTime);

        // Without a configured SDK the play is still cleared, but it is reported to no one.
        if (HungryAppSdk.config != null) {
            HungryAppSdk.config.onPlayedApp(context, packageName, playTime, referrer);
        }
    }
}
