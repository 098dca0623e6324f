/*
 * Rolls the auto-reserve switch back to its earlier state whenever the response handled by
 * ResponseHelper has a result code other than 1.
 */
package com.ha.mobi.activity

import android.content.Context
import android.os.Bundle
import com.ha.util.ResponseHelper

class AutoReserveCompletedListener(private val owner: AutoReserveTask) : ResponseHelper.OnCompletedListener {
    override fun onCompleted(context: Context?, resultCode: Int, errorCode: Int, data: Bundle?) {
        if (resultCode == 1) {
            return
        }

        // Revert the switch without triggering the listener again
        owner.switchButton.setOnCheckedChangeListener(null)
        // enable is the state that was requested, so its negation is the state the switch had
        // before the user toggled it.
        owner.switchButton.isChecked = !owner.enable
        owner.switchButton.setOnCheckedChangeListener(owner.activity)
    }
}
