/*
 * Keeps the device's push token in preferences and turns incoming push intents into system
 * notifications. registerFCM asks Firebase for the instance token asynchronously. When the token
 * is new, any stored legacy GCM id is released first, then the token is saved and reported to
 * HungryAppSdk.config on a background thread. showNotification sends a push intent to one of three
 * places: an alarm when it is reserved, the config hook, or a NotificationCompat builder that is
 * posted once the remote images are loaded. Token and icon state live in PreferenceUtil, so
 * separate instances from with() see the same values.
 */
package com.ha.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ha.HungryAppSdk;
import com.ha.data.NotificationData;
import com.ha.receiver.ReservePushReceive;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public final class GCMManager {

	private Context mContext;
	private GoogleCloudMessaging gcm;
	private static final String PREFERENCE_KEY_GCM_ID = "GCM_ID";
	public static final String PREFERENCE_KEY_FCM_TOKEN = "FCM_TOKEN";
	private static final String PREFERENCE_KEY_GCM_VERSION = "GCM_VERSION";

	private GCMManager(Context context) {
		this.mContext = context;
		gcm = GoogleCloudMessaging.getInstance(mContext);
	}
	
	/**
	 * Returns a new manager on every call; no instance is cached here.
	 */
	public static final GCMManager with(Context context) {
		return new GCMManager(context);
	}

	/**
	 * Prefers the FCM token and falls back to the stored legacy GCM id only when no token is
	 * saved.
	 */
	@Deprecated public final String		getGcmId				() {
		String fcmToken = getFcmToken();
		if (TextUtils.isEmpty(fcmToken))
			return PreferenceUtil.with(mContext).get(PREFERENCE_KEY_GCM_ID);
		return fcmToken;
	}
	/**
	 * registerProc only forwards to registerFCM, so this reaches the same code on a background
	 * thread.
	 */
	@Deprecated public final void 		register				() 							{ HaUtil.runInBackground(() -> registerProc() );	}
	@Deprecated public final void storeGcmId(String gcmId)								{}
	@Deprecated public final void registerProc() 										{ registerFCM(); }

	public final String getFcmToken() {
		String fcmToken = PreferenceUtil.with(mContext).get(PREFERENCE_KEY_FCM_TOKEN);

		return fcmToken;
	}

	/**
	 * The result arrives later in the listeners, so the new token cannot be read right after this
	 * returns. An identical token ends the callback early, so config.onRegisteredGcmId is reported
	 * only when the token changes; a failure is only logged.
	 */
	public final void registerFCM() {
		FirebaseInstanceId.getInstance().getInstanceId()
			.addOnSuccessListener( (instanceIdResult) -> {
				String newToken = instanceIdResult.getToken();
				HaLog.e("token => " + newToken);

				if (TextUtils.isEmpty(newToken) == false) {
					//check fcmToken
					String	oldFcmToken		= PreferenceUtil.with(mContext).get(PREFERENCE_KEY_FCM_TOKEN, "");

					if (oldFcmToken.equals(newToken))
						return;

					// gcm 기존 token 있는경우 해제
					if (TextUtils.isEmpty(PreferenceUtil.with(mContext).get(PREFERENCE_KEY_GCM_ID, "")) == false) {
						unregisterGcm();
					}

					storeFcmToken(newToken);
				}

			})
			.addOnFailureListener((e) -> {
				HaLog.e("failed " + e.toString());
			});
	}

	/**
	 * The token is written synchronously, so getFcmToken and isRegistered see it at once; the
	 * config callback runs later on a background thread.
	 */
	public final void storeFcmToken(String fcmToken) {
		PreferenceUtil.with(mContext).put(PREFERENCE_KEY_FCM_TOKEN, fcmToken);

		// 등록된 token 을 config 에 전달
		HaUtil.runInBackground( () -> {
			HungryAppSdk.config.onRegisteredGcmId(mContext, fcmToken);
		});
	}

	/**
	 * Each registration is released independently; the FCM token is cleared only after
	 * deleteInstanceId succeeds, so an IOException leaves it stored and isRegistered still true.
	 */
	@SuppressLint("MissingPermission")
	public final void unregister() {
		// gcm 삭제
		if (TextUtils.isEmpty(PreferenceUtil.with(mContext).get(PREFERENCE_KEY_GCM_ID, "")) == false) {
			unregisterGcm();
		}

		// fcm 삭제
		if (TextUtils.isEmpty(PreferenceUtil.with(mContext).get(PREFERENCE_KEY_FCM_TOKEN, "")) == false) {
			HaUtil.runInBackground( () -> {
				try {
					FirebaseInstanceId.getInstance().deleteInstanceId();
					PreferenceUtil.with(mContext).put(PREFERENCE_KEY_FCM_TOKEN, "");
					HaLog.e("unregister success");
				} catch (IOException e) {
					HaLog.e("unregister failed => " + e.toString());
				}
			});
		}
	}

	/** Releases the legacy GCM id, leaving the FCM token as it is. */
	private void unregisterGcm() {
		// Preferences are cleared only after gcm.unregister() returns; on IOException the id
		// stays, so a later unregister call tries again.
		HaUtil.runInBackground( () -> {
			try {
				gcm.unregister();
				PreferenceUtil.with(mContext).put(PREFERENCE_KEY_GCM_ID, "");
				PreferenceUtil.with(mContext).putInt(PREFERENCE_KEY_GCM_VERSION, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * True when either value is non-empty, so a device holding only the legacy GCM id still counts
	 * as registered.
	 */
	public final boolean isRegistered() {
		return (TextUtils.isEmpty(PreferenceUtil.with(mContext).get(PREFERENCE_KEY_GCM_ID)) == false
			|| TextUtils.isEmpty(PreferenceUtil.with(mContext).get(PREFERENCE_KEY_FCM_TOKEN)) == false);
	}

	/** 예약 푸시일 경우 설정한다.
	 * @return 예약메시지 성공 여부 */
	private boolean setReservedNotification(Intent intent) {
		if (intent == null || intent.getExtras() == null)
			return false;

		// timestamp 구하기
		NotificationData data = NotificationData.valueOf(mContext, intent.getExtras());
		if (TextUtils.isEmpty(data.reserve))
			return false;

		// 예약 extra 를 제거한다
		NotificationData.removeReserveExtra(intent);

		// The reserve extra is already removed here, so text that does not parse as yyyy-MM-dd
		// HH:mm:ss returns false and showNotification displays the push at once.
		Date		date	= DateUtil.toDate(data.reserve, "yyyy-MM-dd HH:mm:ss");
		if (date == null)
			return false;

		// alaramManager 설정하기
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		intent.setClass(mContext, ReservePushReceive.class);
		intent.setAction("com.ha.RESERVE_PUSH_RECEIVE");
		// The trigger time truncated to int is the request code, so a later cancel push with the
		// same reserve time rebuilds an equal PendingIntent that am.cancel matches; e.g.
		// 4,294,967,396 ms truncates to 100, the same code as 100 ms.
		int requestCode 	= (int)date.getTime();
		PendingIntent pi 	= PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (data.cancel){
			am.cancel(pi);
		}
		else {
			am.set(AlarmManager.RTC_WAKEUP, date.getTime(), pi);
		}

		return true;
	}
	/**
	 * Stored resource ids are read by setNotificationIcon; 0 counts as not set.
	 */
	public static void setLargeIcon(Context context, int iconResId) 	{ PreferenceUtil.with(context).putInt(PreferenceUtil.PREF_PUSH_LARGE_ICON, iconResId); }
	public static void setSmallIcon(Context context, int iconResId) 	{ PreferenceUtil.with(context).putInt(PreferenceUtil.PREF_PUSH_SMALL_ICON, iconResId); }
	/**
	 * A reserved push is scheduled and stops here; otherwise onReceiveGcm can consume the push by
	 * returning true; otherwise the notification is built and posted asynchronously.
	 */
	public final void showNotification(Intent intent) {
		if (intent == null || intent.getExtras() == null)
			return;

		BundleUtil.log(intent.getExtras());

		// 에약 푸시는 notification 을 뿌리지 않으므로 여기서 분기처리
		if (setReservedNotification(intent))
			return;

		// This parse only feeds the config hook; the push is parsed again into notiData below,
		// which is adjusted before use.
		NotificationData data = NotificationData.valueOf(mContext, intent); 
		String			message				= data.message;
		String			title				= data.title;
		String			link				= data.link;
		String			ticker				= data.ticker;
		String			image				= data.image;
		int 			id					= data.id;
		boolean 		badge				= data.badge;
		boolean 		vibrate				= data.vibrate;
		String			icon				= data.icon;

		if (HungryAppSdk.config != null) {
			if (HungryAppSdk.config.onReceiveGcm(mContext, intent, message, title, ticker, link, image, id, badge, vibrate, icon))
				return;
		}
		NotificationData notiData = NotificationData.valueOf(mContext, intent);

		// 버전별 메시지
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
		&& TextUtils.isEmpty(notiData.lowVersionMessage) == false) {
			notiData.message = notiData.lowVersionMessage;
		}

		// 펼쳐진 메시지
		if (TextUtils.isEmpty(notiData.expandedMessage)) {
			notiData.expandedMessage = notiData.message;
		}

		message 			= notiData.message;
		title 				= notiData.title;
		link 				= notiData.link;
		ticker 				= notiData.ticker;
		image 				= notiData.image;
		// An id of -777 asks for a random id, so each such push gets its own notification; any
		// other id replaces a notification already shown under it.
		id	 				= (notiData.id == -777) ? new Random(System.currentTimeMillis()).nextInt() : notiData.id;
		badge 				= notiData.badge;
		vibrate 			= notiData.vibrate;
		boolean ongoing		= notiData.ongoing;
		icon 				= notiData.icon;
		Bundle bundle 		= intent.getBundleExtra("bundle");
		String expandedMessage = notiData.expandedMessage;

		// Checked after the substitutions, so a push with only lowVersionMessage still shows
		// before Jelly Bean.
		if (TextUtils.isEmpty(message))
			return;


		final NotificationManager 		mNotificationManager 	= (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		PackageManager					manager 				= mContext.getPackageManager();
		Intent 							mainIntent 				= manager.getLaunchIntentForPackage(mContext.getPackageName());
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		// A link replaces the launch intent entirely, so the flags above do not apply to it; the
		// bundle is copied onto whichever intent is used.
		if (TextUtils.isEmpty(link) == false)
			mainIntent = HaUtil.getIntentByUrl(mContext, link);

		if (bundle != null)
			mainIntent.putExtras(bundle);
		
		// The notification id as request code keeps content intents of different notifications
		// apart; FLAG_UPDATE_CURRENT refreshes extras when an id is reused.
		final PendingIntent 			contentIntent 			= PendingIntent.getActivity(mContext, id, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		String 							channel_id				= "gcm";
		// From Android O the channel decides alerting, so a push without vibration uses
		// gcm_no_alert; older versions ignore the channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && vibrate == false)
			channel_id = "gcm_no_alert";

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, channel_id)
			.setContentTitle(ViewUtil.fromHtml(title))
			.setContentText( ViewUtil.fromHtml(message))
			.setTicker(ViewUtil.fromHtml(ticker))
			.setPriority(NotificationCompat.PRIORITY_MAX);
		setNotificationIcon(mContext, mBuilder);

		if (vibrate) {
			// Pattern in ms: wait 0, vibrate 200, pause 200, vibrate 200.
			mBuilder.setVibrate(new long[]{0, 200, 200, 200});
		}

		if (ongoing) {
			mBuilder.setOngoing(true).setAutoCancel(false);
		}
		else {
			mBuilder.setOngoing(false).setAutoCancel(true);
		}

		if (notiData.actions != null && notiData.actions.size() > 0) {
			for (NotificationData.Action action : notiData.actions) {
				int iconResId = HaUtil.getResourceID(mContext, action.icon, "drawable");
				// A button is added only when action, label and class name are all non-empty;
				// others are skipped silently.
				if (TextUtils.isEmpty(action.action) == false
					&& TextUtils.isEmpty(action.button) == false
					&& TextUtils.isEmpty(action.className) == false) {
					Intent broadcastIntent = new Intent(action.action);
					try {
						broadcastIntent.setClass(mContext, Class.forName(action.className));
					}
					catch(ClassNotFoundException e) {
						e.printStackTrace();
					}

					if (TextUtils.isEmpty(action.data) == false)
						broadcastIntent.putExtra("data", action.data);

					// Every action uses request code 0 with FLAG_UPDATE_CURRENT, so buttons whose
					// intents share action and class resolve to one PendingIntent carrying the
					// data built last.
					NotificationCompat.Action notiAction = new NotificationCompat.Action.Builder(iconResId, action.button, PendingIntent.getBroadcast(mContext, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build(); 
					mBuilder.addAction(notiAction);
				}
			}
		}

		mBuilder.setContentIntent(contentIntent);

		HashMap<String, String> urls = new HashMap<String, String>();
		if (TextUtils.isEmpty(image) == false)
			urls.put("image", image);
		if (TextUtils.isEmpty(icon) == false)
			urls.put("icon", icon);

		final int notifyId = id;
		final boolean addBadge = badge;
		// Posting and badge counting happen only inside this callback, so nothing is shown until
		// loadDrawables calls it.
		ViewUtil.loadDrawables(mContext, urls, new ViewUtil.OnLoadedDrawablesListener() {
			@Override
			public void onLoadedDrawables(HashMap<String, Drawable> drawables) {
				Drawable smallIcon = drawables.get("icon");
				if (smallIcon != null) {
					// The downloaded icon replaces the large icon set by setNotificationIcon.
					mBuilder.setLargeIcon(ViewUtil.toBitmap(smallIcon));
				}

				Drawable bigPicture = drawables.get("image");
				if (bigPicture != null) {
					mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
						.bigPicture(ViewUtil.toBitmap(bigPicture))
						.setSummaryText(ViewUtil.fromHtml(expandedMessage)));
				}
				else {
					mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(ViewUtil.fromHtml(expandedMessage)));
				}
				mNotificationManager.notify(notifyId, mBuilder.build());
				if (addBadge)
					HaUtil.addBadgeCount(mContext);
			}
		});
	}

	/**
	 * Accepts only the notification scheme; each non-null query value becomes a string extra, and
	 * true is returned once the intent is handed over, even if nothing is then shown.
	 */
	public final boolean showNotificationByUrl(String url) {
		if (TextUtils.isEmpty(url))
			return false;

		Uri uri = Uri.parse(url);
		if (uri == null)
			return false;

		UrlScheme 	urlScheme = new UrlScheme(uri);
		if (urlScheme.getScheme().equals("notification") == false)
			return false;

		Bundle 		bundle = urlScheme.getQueryBundle();
		if (bundle == null)
			return false;

		Intent 		i = new Intent();
		for (String key : bundle.keySet()) {
			Object object = bundle.get(key);
			if (object != null) {
				i.putExtra(key, object.toString());
			}
		}
		showNotification(i);
		return true;
	}

	public static void cancelNotification(Context context, int id) {
		final NotificationManager 		mNotificationManager 	= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
	}

	/**
	 * The small icon comes from setSmallIcon, else the ic_launcher_white drawable, else the app
	 * icon; the large icon from setLargeIcon, else the app icon. With nothing stored and no such
	 * drawable both use the app icon; if that is 0, neither is set.
	 */
	public static void setNotificationIcon(Context context, NotificationCompat.Builder builder) {
		PreferenceUtil 	pref 			= PreferenceUtil.with(context);
		int 			largeIconResId 	= pref.getInt(PreferenceUtil.PREF_PUSH_LARGE_ICON, 0);
		int 			smallIconResId 	= pref.getInt(PreferenceUtil.PREF_PUSH_SMALL_ICON, 0);
		if (smallIconResId == 0) {
			// 통상 스몰아이콘은 white
			smallIconResId = HaUtil.getResourceID(context, "ic_launcher_white", "drawable");
		}

		// 아이콘이 없는경우 앱 아이콘으로 설정
		if (largeIconResId == 0 || smallIconResId == 0) {
			int iconResId = HaUtil.getAppIconResourceId(context);
			if (iconResId != 0) {
				if (smallIconResId == 0) smallIconResId = iconResId;
				if (largeIconResId == 0) largeIconResId = iconResId;
			}
		}
		
		if (smallIconResId != 0) {
			builder.setSmallIcon(smallIconResId);
		}

		if (largeIconResId != 0) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconResId));
		}
	}

	/**
	 * True only for ConnectionResult.SUCCESS; a user-recoverable error also shows a short toast.
	 */
	@Deprecated
	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
	    if (resultCode == ConnectionResult.SUCCESS) {
	        return true;
	    } else {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            Toast.makeText(mContext, "구글 플레이 서비스가 동작하지 않습니다.\n푸시 기능이 비활성화됩니다.", Toast.LENGTH_SHORT).show();
	        }
	        return false;
	    }
	}
}
