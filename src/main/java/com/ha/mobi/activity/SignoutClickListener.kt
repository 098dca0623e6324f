/*
 * Starts sign-out by checking the signout function, and on success SignoutSuccessListener goes on
 * to load the sign-out dialog content.
 */
package com.ha.mobi.activity

import android.view.View
import com.ha.mobi.util.MobiUtil

class SignoutClickListener(internal val activity: NewSettingActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        MobiUtil.checkFunction(activity.rootParent, "signout", SignoutSuccessListener(this))
    }
}
