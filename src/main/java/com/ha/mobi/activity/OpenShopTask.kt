/*
 * Fetches the shop link from PublicDB in the background while a ProgressDialogTask runs on
 * dialogActivity. It then opens the link through MobiUtil, or shows a connection-problem dialog on
 * activity when the link is null or blank.
 */
package com.ha.mobi.activity

import android.annotation.SuppressLint
import android.app.Activity
import com.ha.mobi.db.PublicDB
import com.ha.mobi.util.MobiUtil
import com.ha.mobi.util.ProgressDialogTask

@SuppressLint("StaticFieldLeak")
internal class OpenShopTask(private val activity: Activity, dialogActivity: Activity, message: String) : ProgressDialogTask<String>(dialogActivity, message) {

   override fun doInBackground(vararg params: Any): String? {
      return PublicDB(activity).getString("setting_activity_shop_link")
   }

   override fun onPostExecute(result: String?) {
      super.onPostExecute(result)

      if (result.isNullOrBlank()) MobiUtil.showDialog(activity, "서버와의 접속이 원활하지 않습니다.")
      else MobiUtil.open(activity, result)
   }
}
