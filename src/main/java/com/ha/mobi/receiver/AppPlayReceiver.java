package com.ha.mobi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.DBBundleExecutor;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.PreferenceUtil;
import com.ha.mobi.util.RunningAppCheckUtil;

public class AppPlayReceiver extends BroadcastReceiver {

    public static final String ACTION_APP_PLAY = "com.ha.mobi.action.APP_PLAY";

    @Override
    public void onReceive(Context context, Intent data) {
        // The stored name is read and cleared first, so each recorded play is reported at most
        // once, even when a check fails.
        String packageName = PreferenceUtil.with(context).get("app_play_package_name");
        packageName = (packageName == null) ? "" : packageName;
        PreferenceUtil.with(context).put("app_play_package_name", "");

        // Result codes: -100 no intent, -200 no stored package, -201 wrong action, -300 package
        // not running, 1 passed.
        if(data == null) {
            complete(context, packageName, -100);
        } else if(TextUtils.isEmpty(packageName)) {
            complete(context, packageName, -200);
        } else if(!data.getAction().equalsIgnoreCase(ACTION_APP_PLAY)) {
            complete(context, packageName, -201);
        } else if(!RunningAppCheckUtil.isRunning(context, packageName)) {
            complete(context, packageName, -300);
        } else {
            complete(context, packageName, 1);
        }
    }

    /**
     * The play data is consumed here too. The server call runs in the background, and its Bundle
     * goes to DBBundleExecutor on the main thread, which may show a connection-failure alert.
     */
    private void complete(final Context context, final String packageName, final int result) {
        final String playData = PreferenceUtil.with(context).get("app_play_data");
        PreferenceUtil.with(context).put("app_play_data", "");
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... params) {
                return new PublicDB(context).playApp(packageName, result, playData);
            }

            @Override
            protected void onPostExecute(Bundle result) {
                super.onPostExecute(result);
                DBBundleExecutor.with(context).connectionFailedAlertType(2)
                        .connectionFailedAlert(true).connectionFailedMsg("\uc11c\ubc84 \uc811\uc18d\uc774 \uc6d0\ud65c\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.\n\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0 \uc0c1\ud0dc \ud655\uc778 \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.").execute(result, null);
            }
        });
    }
}
