/*
 * Opens SmsAuthDialog with a Runnable that marks SMS authentication as done on the settings
 * screen.
 */
package com.ha.mobi.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ha.mobi.MobiApplication
import com.ha.mobi.R
import com.ha.mobi.dialog.SmsAuthDialog
import com.ha.mobi.util.MobiUtil
import com.ha.util.ResponseHelper

class SmsAuthSuccessListener(private val owner: SmsAuthClickListener) : ResponseHelper.OnSuccessedListener() {
    override fun onSuccessed(context: Context, alertType: Int, data: Bundle) {
        // The Runnable hides the auth button, shows a completion message, sets the AUTH_SMS flag
        // and displays the stored phone number.
        SmsAuthDialog(owner.activity.rootParent, Runnable {
            val btAuthSms = owner.activity.findViewById<View>(R.id.btAuthSms)
            btAuthSms.visibility = View.GONE

            MobiUtil.showDialog(owner.activity.rootParent, "인증이 완료되었습니다.")

            // The flag is a global on MobiApplication, so any other code reading AUTH_SMS sees it
            // as true from this point on.
            MobiApplication.AUTH_SMS = true
            val txPNum = owner.activity.findViewById<TextView>(R.id.pNum)
            txPNum.text = MobiApplication.PhoneNum

        }).show()
    }
}
