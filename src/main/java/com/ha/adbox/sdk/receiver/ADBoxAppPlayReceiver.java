/*
 * Turns an app-play broadcast into a result code and reports it through PackageBridge.playApp2 on
 * a background task. The package name is read from preferences and cleared at once, and then the
 * intent and its action are checked. Every path ends in exactly one call to complete, which passes
 * the name, the code and the stored play data to the bridge. The play data is cleared when that
 * task finishes.
 */
package com.ha.adbox.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ha.adbox.sdk.PackageBridge;
import com.ha.adbox.sdk.util.HaLog;
import com.ha.adbox.sdk.util.HaPreferenceUtil;
import com.ha.adbox.sdk.util.HaUtil;

public class ADBoxAppPlayReceiver extends BroadcastReceiver {

    public final static String ACTION_APP_PLAY = "com.ha.adbox.sdk.action.APP_PLAY";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String packageName = HaPreferenceUtil.with(context).get(HaPreferenceUtil.KEY_PACKAGE_NAME);

        if (TextUtils.isEmpty(packageName)) {
            packageName = "";
        }

        // The name is cleared before any check, so one broadcast uses up the stored name even when
        // it is rejected, and a second broadcast then finds it empty.
        HaPreferenceUtil.with(context).put(HaPreferenceUtil.KEY_PACKAGE_NAME, "");

        // The starting value -100 is reported only for a null intent. The later branches overwrite
        // it with -200 or -201, or with 1 on success.
        int result = -100;
        if (intent == null) {
            HaLog.e("intent == null");
            complete(context, packageName, result);
            return;
        }

        // This is checked before the action, so an empty name together with a wrong action reports
        // -200, not -201.
        if (TextUtils.isEmpty(packageName)) {
            HaLog.e("TextUtils.isEmpty(packageName)");
            result = -200;
            complete(context, packageName, result);
            return;
        }

        if (!ACTION_APP_PLAY.equalsIgnoreCase(intent.getAction())) {
            HaLog.e("!intent.getAction().equalsIgnoreCase(ACTION_APP_PLAY)");
            result = -201;
            complete(context, packageName, result);
            return;
        }

        HaLog.i("complete");
        result = 1;
        complete(context, packageName, result);
    }

    private void complete(final Context context, final String packageName, final int result) {
        // The play data is read on the receiving thread before the task starts, and it is cleared
        // only in onPostExecute, after playApp2 has returned.
        final String playData = HaPreferenceUtil.with(context).get(HaPreferenceUtil.KEY_PLAY_DATA);

        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return PackageBridge.playApp2(context, packageName, result, playData);
            }

            @Override
            protected void onPostExecute(String output) {
                super.onPostExecute(output);

                HaPreferenceUtil.with(context).put(HaPreferenceUtil.KEY_PLAY_DATA, "");
                HaLog.d("complete result : " + output);
            }
        };
        HaUtil.parallelExecuteAsyncTask(asyncTask);
    }
}
