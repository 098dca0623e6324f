/*
 * Looks up whether the iga_offerwall function is enabled with a background call to PublicDB, then
 * sets up igaOfferWallButton's click handling from that answer. Nothing is wired if the button is
 * absent from the layout.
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
internal class IgaOfferWallTask(val activity: NewSettingActivity) : AsyncTask<Any, Void, Bundle>() {

   override fun doInBackground(vararg params: Any): Bundle? {
      return PublicDB(activity.applicationContext).isEnableFunction("iga_offerwall")
   }

   override fun onPostExecute(bundle: Bundle?) {
      val button = activity.findViewById<Button>(R.id.igaOfferWallButton)

      if (button != null) {
         val result = BundleUtil.getBoolean(bundle, "result", true)
         val msg = bundle?.getString("msg")

         button.setOnClickListener {
            // A non-blank message is shown first, and the offer wall opens only after that dialog
            // is dismissed and only when result is true; otherwise it opens at once. The second
            // argument here is 0, where AppangOfferWallTask passes 1.
            if (!msg.isNullOrBlank())
               HaUtil.showDialog(activity.rootParent, msg).setOnDismissListener {
                  if (result) MobiUtil.showOfferwall(activity.rootParent, 0)
               }
            else if (result) MobiUtil.showOfferwall(activity.rootParent, 0)
         }

         ViewUtil.setClickEffect(button)
      }
   }
}
