package com.ha.mobi.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ha.mobi.data.MobiNotificationData;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.GCMManager;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.PreferenceUtil;
import com.igaworks.gson.JsonObject;

/**
 * Every path ends in completeWakefulIntent, which releases the wake lock taken if this intent was
 * started through startWakefulService.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent  == null) {
			completeWakefulIntent(intent);
			return;
		}
		
		Bundle extras = intent.getExtras();
		if(extras == null) {
			completeWakefulIntent(intent);
		} else if(intent.getAction().indexOf("REGISTRATION") > -1) {
			GCMManager.with(context).storeGCMId(extras.getString("registration_id"));
			completeWakefulIntent(intent);
		} else {
			// The push is logged before the enable check, so disabled pushes are still recorded.
			savePushDetail(context, extras);
			MobiNotificationData notificationData = MobiNotificationData.valueOf(context, extras);
			if(notificationData.isEnable(context)) {
				GCMManager.with(context).showNotification(intent);
				completeWakefulIntent(intent);
			} else {
				completeWakefulIntent(intent);
			}
		}
	}
	
	/**
	 * Copies every non-null extra and adds the five user toggles, each defaulting to true when
	 * never set. The server write runs off the main thread.
	 */
	private static void savePushDetail(final Context context, Bundle bundle) {
		PreferenceUtil preferenceUtil = PreferenceUtil.with(context);
		boolean igaPushEnable = preferenceUtil.get("push", true);
		boolean pushEnable = preferenceUtil.get("pushnanum", true);
		boolean chattingEnable = preferenceUtil.get("chatting_enable", true);
		boolean chattingPushEnable = PreferenceUtil.with(context).get("chatting_push_enable", true);
		boolean launchPushEnable = preferenceUtil.get("launch_push_enable", true);
		
		JsonObject jsonObject = new JsonObject();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if(value != null && key != null) {
				// Values are stringified, so numbers and booleans reach the log as text.
				jsonObject.addProperty(key, value.toString());
			}
		}

		jsonObject.addProperty("iga_push_enable", igaPushEnable + "");
		jsonObject.addProperty("push_enable", pushEnable + "");
		jsonObject.addProperty("chatting_enable", chattingEnable + "");
		jsonObject.addProperty("chatting_push_enable", chattingPushEnable + "");
		jsonObject.addProperty("launch_push_enable", launchPushEnable + "");
		
		final String pushDetailLogData = jsonObject.toString();
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				new PublicDB(context).savePushDetailLog(pushDetailLogData);
				return null;
			}
		});
	}
}
