/*
 * Passes broadcasts with the reserve push action to GCMManager to show a notification.
 */
package com.ha.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.ha.util.GCMManager

class ReservePushReceive : BroadcastReceiver() {

    companion object {
        const val RESERVE_PUSH_RECEIVE = "com.ha.RESERVE_PUSH_RECEIVE"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Any other action, or a null context or intent, is ignored.
        if (intent == null || intent.action != RESERVE_PUSH_RECEIVE || context == null) {
            return
        }

        GCMManager.with(context).showNotification(intent)
    }

}
