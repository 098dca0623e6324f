/*
 * Asks PublicDB on a background thread whether the appang_offerwall function is enabled, then
 * wires the settings screen's appangOfferWallButton from the answer. The result flag and optional
 * message are read once in onPostExecute and captured by the click listener, so each click reuses
 * that snapshot rather than asking again.
 */
package com.ha.mobi.activity

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Button
import com.ha.mobi.R
import com.ha.mobi.db.PublicDB
import com.ha.mobi.util.MobiUtil
import com.ha.util.BundleUtil
import com.ha.util.HaUtil
import com.ha.util.ViewUtil

@SuppressLint("StaticFieldLeak")
internal class AppangOfferWallTask(val activity: NewSettingActivity) : AsyncTask<Any, Void, Bundle>() {

   override fun doInBackground(vararg params: Any): Bundle? {
      return PublicDB(activity.applicationContext).isEnableFunction("appang_offerwall")
   }

   override fun onPostExecute(bundle: Bundle?) {
      val button = activity.findViewById<Button>(R.id.appangOfferWallButton)

      if (button != null) {
         // true is passed as the fallback value for result; msg is null when the bundle itself is
         // null.
         val result = BundleUtil.getBoolean(bundle, "result", true)
         val msg = bundle?.getString("msg")

         button.setOnClickListener {
            if (!msg.isNullOrBlank())
               HaUtil.showDialog(activity.rootParent, msg).setOnDismissListener {
                  if (result) MobiUtil.showOfferwall(activity.rootParent, 1)
               }
            else if (result) MobiUtil.showOfferwall(activity.rootParent, 1)
         }

         ViewUtil.setClickEffect(button)
      }
   }
}
