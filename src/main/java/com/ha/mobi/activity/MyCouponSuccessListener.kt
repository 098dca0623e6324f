/*
 * After a successful function check, opens MyCouponActivity from the settings activity with a
 * call_setting extra set to true.
 */
package com.ha.mobi.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ha.util.ResponseHelper

class MyCouponSuccessListener(private val owner: MyPartiInfoClickListener) : ResponseHelper.OnSuccessedListener() {
    override fun onSuccessed(context: Context, alertType: Int, data: Bundle) {
        val intent = Intent(owner.activity.rootParent as Context, MyCouponActivity::class.java)
        intent.putExtra("call_setting", true)
        // CLEAR_TOP together with SINGLE_TOP reuses an existing MyCouponActivity instance in the
        // task instead of stacking a duplicate.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        owner.activity.startActivity(intent)
    }
}
