/*
 * Sends the chatting on/off choice to ChattingDB off the main thread as "1" or "0". The choice is
 * mirrored into local preferences only when ResponseHelper reports success, so a failed request
 * leaves the stored chatting_enable value unchanged.
 */
package com.ha.mobi.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import com.ha.mobi.db.ChattingDB
import com.ha.util.PreferenceUtil
import com.ha.util.ResponseHelper

@SuppressLint("StaticFieldLeak")
internal class ChattingEnableTask(private val activity: NewSettingActivity, private val isChecked: Boolean, private val view: View, private val prefUtil: PreferenceUtil) : AsyncTask<Any, Void, Bundle>() {

   override fun doInBackground(vararg params: Any): Bundle? {
      return ChattingDB(activity.applicationContext).setChattingEnable(if (isChecked) "1" else "0")
   }

   override fun onPostExecute(result: Bundle?) {
      // Re-enabled on every outcome, success or not, before the response is handled.
      view.isEnabled = true

      ResponseHelper
         .with(activity.rootParent)
         .completed(object : ResponseHelper.OnSuccessedListener() {
            override fun onSuccessed(context: Context, alertType: Int, data: Bundle) {
               prefUtil.put("chatting_enable", isChecked)
            }
         })
         .execute(result)
   }
}
