/*
 * Routes an incoming push message's extras to one of four outcomes: a scheduled alarm, a chat
 * handler, a popup activity, or a system notification. It also stores the device's registration
 * id. showNotification is the main path. It first lets setReservedNotification claim messages that
 * carry a reserve time, then lets ChattingData claim chat messages, then may open a popup, and
 * finally posts a notification when there is message text. showNotificationAtUrl rebuilds such
 * extras from a "notification:" URI and sends them down the same path. Each instance is created
 * through with(), and each construction replaces the static GoogleCloudMessaging handle.
 */
package com.ha.mobi.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ha.mobi.CashPopupActivity;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.PopupPushActivity;
import com.ha.mobi.R;
import com.ha.mobi.SplashActivity;
import com.ha.mobi.data.ChattingData;
import com.ha.mobi.data.MobiData;
import com.ha.mobi.data.MobiNotificationData;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.receiver.GcmBroadcastReceiver;

import java.io.IOException;
import java.util.Date;

public class GCMManager {

    /**
     * Static, so every instance shares it and each constructor call overwrites it; unregister uses
     * whichever instance was set last.
     */
    private static GoogleCloudMessaging gcm;

    private static final String SHARED_PREFERENCES_KEY_GCM_ID = "GCM_ID";
    private static final String SHARED_PREFERENCES_KEY_GCM_VERSION = "GCM_VERSION";

    private Context mContext;

    private GCMManager(Context context) {
        this.mContext = context;
        // gcm 인스턴스
        gcm = GoogleCloudMessaging.getInstance(mContext);
    }

    public static GCMManager with(Context context) {
        return new GCMManager(context);
    }

    public String getGCMId() {
        return PreferenceUtil.with(mContext).get(SHARED_PREFERENCES_KEY_GCM_ID);
    }

    /**
     * Empty ids are ignored, and nothing happens when MobiUtil.canPostExecute returns false.
     * Otherwise the id goes to the static MobiApplication field and the preference at once, while
     * the MemberDB update is handed to MobiUtil.runInBackground.
     */
    public void storeGCMId(final String gcmId) {
        if (!TextUtils.isEmpty(gcmId) && MobiUtil.canPostExecute(mContext)) {
            MobiApplication.GCM_ID = gcmId;
            PreferenceUtil.with(mContext).put(SHARED_PREFERENCES_KEY_GCM_ID, gcmId);
            MobiUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    new MemberDB(mContext).updateGCMId(gcmId);
                }
            });
        }
    }

    public void unregister() {
        try {
            // An IOException is only printed, so the caller cannot tell whether unregistering
            // failed.
            gcm.unregister();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the extras hold a reserve value that TextUtil.toDate parses with the
     * "yyyy-MM-dd HH:mm:ss" pattern; an alarm is then set or cancelled. It returns false for
     * missing extras, an empty reserve value, or an unparseable one, so the caller goes on to
     * display the message.
     */
    private boolean setReservedNotification(Intent intent) {
        boolean isReserved = false;
        if (intent != null && intent.getExtras() != null) {

            MobiNotificationData notificationData = MobiNotificationData.valueOf(mContext, intent.getExtras());
            if (!TextUtils.isEmpty(notificationData.reserve)) {

                // Runs before the intent is wrapped, so whatever it changes on the intent is part
                // of what the alarm later delivers.
                MobiNotificationData.removeReserveExtra(intent);
                Date reserveDate = TextUtil.toDate(notificationData.reserve, "yyyy-MM-dd HH:mm:ss");

                if (reserveDate != null) {
                    AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    // Pointing the intent at GcmBroadcastReceiver with the GCM receive action
                    // makes the alarm's broadcast enter the same receive path as a real push.
                    intent.setClass(mContext, GcmBroadcastReceiver.class);
                    intent.setAction("com.google.android.c2dm.intent.RECEIVE");

                    // The request code is the reserve time in milliseconds cast to int. Two
                    // reservations with the same time therefore share a pending intent, and
                    // FLAG_UPDATE_CURRENT lets the later extras overwrite the earlier ones. A
                    // cancel message must carry the same reserve time for alarmManager.cancel to
                    // match.
                    PendingIntent pIntent = PendingIntent.getBroadcast(mContext, (int) reserveDate.getTime(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (notificationData.cancel) {
                        alarmManager.cancel(pIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, reserveDate.getTime(), pIntent);
                    }

                    // Set for both scheduling and cancelling, so a cancel message is never shown
                    // as a notification.
                    isReserved = true;
                }
            }
        }
        return isReserved;
    }

    public void showNotification(Intent intent) {

        if (intent != null && intent.getExtras() != null) {

            if (setReservedNotification(intent)) {
                return;
            }

            Bundle data = intent.getExtras();

            final MobiNotificationData notificationData = MobiNotificationData.valueOf(mContext, data);

            // Messages that ChattingData reports as handled stop here and post nothing.
            if (ChattingData.onReceiveChatting(mContext, notificationData)) {
                return;
            }

            // The popup is started before the message check below. A message with a type but no
            // text opens a popup without a notification. The type "more_point" opens
            // CashPopupActivity instead of PopupPushActivity.
            if (!TextUtils.isEmpty(notificationData.type)) {
                if (notificationData.type.equals("more_point")) {
                    CashPopupActivity.start(mContext);
                } else {
                    PopupPushActivity.start(mContext, notificationData);
                }
            }

            // Without message text no notification is posted, even if a popup was just started.
            if (notificationData == null || TextUtils.isEmpty(notificationData.message)) {
                return;
            }

            final NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // SplashActivity is the default target. A non-empty link replaces it, with each '$'
            // turned into '&', so "a=1$b=2" becomes "a=1&b=2" before MobiUtil.getIntentByUrl
            // resolves it.
            Intent resultIntent = new Intent(mContext.getApplicationContext(),SplashActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (!TextUtils.isEmpty(notificationData.link)) {
                resultIntent = MobiUtil.getIntentByUrl(mContext, notificationData.link.replace("$", "&"));
            }

            // The full original extras ride along on whichever intent was chosen.
            resultIntent.putExtras(intent.getExtras());

            // notificationData.id is used both as this request code and as the notification id. A
            // later message with the same id replaces both the posted notification and its content
            // intent.
            final PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, notificationData.id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                    .setContentTitle(ViewUtil.fromHtml(notificationData.title))
                    .setContentText(ViewUtil.fromHtml(notificationData.message))
                    .setAutoCancel(true)
                    .setTicker(ViewUtil.fromHtml(notificationData.ticker))
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // Before Lollipop the coloured launcher icon is the small icon. From Lollipop on, a
            // white icon is the small icon and the coloured one is decoded as the large icon.
            // ONE_STORE builds swap in their own coloured icon.
            int smallIconRes = R.drawable.ic_launcher;

            if (MobiData.STORE_TYPE == MobiData.StoreType.ONE_STORE) {
                smallIconRes = R.drawable.ic_launcher_one;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(smallIconRes);
            } else {
                mBuilder.setSmallIcon(R.drawable.ic_launcher_white);
                Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),smallIconRes);
                mBuilder.setLargeIcon(icon);
            }

            if (notificationData.vibrate) {
                // Pattern in milliseconds: start at once, vibrate 200, pause 200, vibrate 200.
                mBuilder.setVibrate(new long[]{0, 200, 200, 200});
            }

            // With an image URL, posting is deferred to Glide's callbacks. On success the bitmap
            // becomes a BigPictureStyle with the message as summary. On failure it falls back to
            // the same BigTextStyle used without an image. Both post under the same id and add to
            // the badge only after posting. Returning false leaves Glide's own handling in place.
            if (!TextUtils.isEmpty(notificationData.image) && mContext != null) {

                Glide.with(mContext)
                        .load(notificationData.image)
                        .asBitmap()
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {

                                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(ViewUtil.fromHtml(notificationData.message)));
                                mBuilder.setContentIntent(resultPendingIntent);
                                mNotificationManager.notify(notificationData.id, mBuilder.build());

                                if (notificationData.badge) {
                                    MobiUtil.addBadgeCount(mContext);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {

                                mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource).setSummaryText(ViewUtil.fromHtml(notificationData.message)));
                                mBuilder.setContentIntent(resultPendingIntent);
                                mNotificationManager.notify(notificationData.id, mBuilder.build());

                                if (notificationData.badge) {
                                    MobiUtil.addBadgeCount(mContext);
                                }
                                return false;
                            }
                        })
                        .into(10000, 10000);
            } else {

                // Without an image, the notification is posted immediately on the calling thread.
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(ViewUtil.fromHtml(notificationData.message)));
                mBuilder.setContentIntent(resultPendingIntent);
                mNotificationManager.notify(notificationData.id, mBuilder.build());

                if (notificationData.badge) {
                    MobiUtil.addBadgeCount(mContext);
                }
            }
        }
    }

    /**
     * Returns true only for URIs with the "notification" scheme whose query BundleUtil turns into
     * a non-null bundle. Each non-null value is converted with toString, so every extra reaches
     * showNotification as a String, and null values are dropped.
     */
    public boolean showNotificationAtUrl(Context context, String url) {
        boolean isDeepLink = false;

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);

            if (uri != null) {
                String scheme = uri.getScheme();
                if (!TextUtils.isEmpty(scheme) && scheme.equals("notification")) {

                    Bundle bundle = BundleUtil.getBundleByUri(uri);

                    if (bundle != null) {

                        Intent intent = new Intent();
                        for (String key : bundle.keySet()) {
                            Object value = bundle.get(key);
                            if (value != null) {
                                intent.putExtra(key, value.toString());
                            }
                        }
                        showNotification(intent);

                        isDeepLink = true;
                    }

                }
            }
        }
        return isDeepLink;
    }
}
