package com.ha.adbox.sdk.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ha.adbox.sdk.dialog.HaConfirm;
import com.ha.adbox.sdk.dialog.HaDialog;
import com.ha.adbox.sdk.dialog.HaProgressDialog;
import com.ha.adbox.sdk.receiver.ADBoxAppPlayReceiver;

import java.util.ArrayList;

/**
 * The ADBox SDK's utilities: com.ha.util.HaUtil, with the SDK's own dialogs (in the ad's theme
 * colour), its own app-play report (ADBoxAppPlayReceiver, HaPreferenceUtil) and arrayJoin.
 */
public class HaUtil extends com.ha.util.HaUtil {

    /**
     * Every dialog opened through show() stays listed until dismissAll clears the list.
     */
    private static final ArrayList<Dialog> showingDialogs = new ArrayList<Dialog>();

    public static String arrayJoin(String separator, String[] values) {
        return TextUtils.join(separator, values);
    }

    private static Dialog show(Dialog dialog) {
        // Listed before show(), so a dialog counts as open from the moment it is requested.
        showingDialogs.add(dialog);
        dialog.show();
        return dialog;
    }

    public static Dialog showDialog(Activity activity, String message) {
        return show(new HaDialog(activity, message, "확인", null));
    }

    public static Dialog showConfirm(Activity activity, String message, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        return showConfirm(activity, message, null, "확인", "취소", yes, no);
    }

    public static Dialog showConfirm(Activity activity, String message, String title, String yesText, String noText, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        if (!TextUtils.isEmpty(title)) {
            // The title is joined as HTML. For example, title "A" and message "B" give
            // "<b>A</b><br>B".
            message = "<b>" + title + "</b><br>" + message;
        }
        return show(new HaConfirm(activity, message, yesText, noText, yes, no));
    }

    public static Dialog showProgressDialog(Activity activity, String message, String title, boolean isCancelable) {
        return show(new HaProgressDialog(activity, message, isCancelable));
    }

    public static void dismissAll(Context context) {
        for (Dialog dialog : showingDialogs) {
            // A dialog is dismissed only while it is showing and canPostExecute allows it for this
            // context.
            if (dialog.isShowing() && canPostExecute(context)) {
                dialog.dismiss();
            }
        }
        // The list is emptied either way, so a dialog skipped above is no longer tracked.
        showingDialogs.clear();
        // The base class then closes the dialogs it tracks itself.
        com.ha.util.HaUtil.dismissAll(context);
    }

    public static boolean isAppPlay(Context context) {
        // A play is pending while a package name is stored; an empty name counts as none.
        return !TextUtils.isEmpty(HaPreferenceUtil.with(context).get(HaPreferenceUtil.KEY_PACKAGE_NAME));
    }

    /**
     * Runs the app and, delay ms later, sends ADBoxAppPlayReceiver.ACTION_APP_PLAY, which reports
     * the play to the ad server.
     */
    public static void startAppPlay(Context context, String packageName, long delay, String playData) {
        HaPreferenceUtil pref = HaPreferenceUtil.with(context);
        // Stored before the app runs, so the receiver finds both values when the alarm fires.
        pref.put(HaPreferenceUtil.KEY_PACKAGE_NAME, packageName);
        pref.put(HaPreferenceUtil.KEY_PLAY_DATA, playData);

        runApp(context, packageName);

        Intent intent = new Intent(context, ADBoxAppPlayReceiver.class);
        intent.setAction(ADBoxAppPlayReceiver.ACTION_APP_PLAY);
        // The fixed request code and the same action make every call reuse one PendingIntent.
        // AlarmManager.set then replaces any earlier alarm, so only the latest play is reported.
        // FLAG_IMMUTABLE is required on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 68452, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device. A
        // delay of 60000 fires one minute after the call.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
    }
}
