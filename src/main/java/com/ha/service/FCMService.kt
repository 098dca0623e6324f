/*
 * Turns each FCM message into an intent, logs its extras, and hands it to GCMManager to show a
 * notification. It also stores refreshed tokens.
 */
package com.ha.service

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ha.util.GCMManager
import com.ha.util.HaLog
import com.ha.util.PreferenceUtil

class FCMService : FirebaseMessagingService() {

    override fun onMessageReceived(msg: RemoteMessage?) {
        if (msg == null) {
            return
        }

        msg.toIntent()?.apply {
            // A missing extras bundle is logged as "null", and the notification is still shown.
            extras?.keySet().let { set ->
                if (set != null) {
                    for (key in set) {
                        HaLog.d("$key : ${extras?.get(key)}\n")
                    }
                } else {
                    HaLog.d("null")
                }
            }

            GCMManager.with(applicationContext).showNotification(this)
        }
    }

    override fun onNewToken(token: String?) {
        // The token is stored only when it is non-blank and a non-blank FCM_TOKEN preference
        // already exists.
        if (token.isNullOrBlank() || PreferenceUtil.with(applicationContext).get("FCM_TOKEN", "").isNullOrBlank()) {
            return
        }

        GCMManager.with(applicationContext).storeFcmToken(token)
    }
}
