package com.ha.mobi.activity

import android.view.View
import com.ha.mobi.util.MobiUtil

class SmsAuthClickListener(internal val activity: NewSettingActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The SMS dialog opens only after the "sms_auth" check succeeds.
        MobiUtil.checkFunction(activity.rootParent, "sms_auth", SmsAuthSuccessListener(this))
    }
}
