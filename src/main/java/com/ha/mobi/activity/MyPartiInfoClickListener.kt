/*
 * On click, runs MobiUtil.checkFunction with the my_parti_info key and hands
 * MyCouponSuccessListener the success path, which opens the coupon screen.
 */
package com.ha.mobi.activity

import android.view.View
import com.ha.mobi.util.MobiUtil

class MyPartiInfoClickListener(internal val activity: NewSettingActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        MobiUtil.checkFunction(activity.rootParent, "my_parti_info", MyCouponSuccessListener(this))
    }
}
