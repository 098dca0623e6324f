/*
 * Shows SignoutDialog with the contents, confirm_hint and button_text strings from the loaded
 * Bundle. It reaches the activity through the task, then the success listener, then the click
 * listener.
 */
package com.ha.mobi.activity

import android.content.Context
import android.os.Bundle
import com.ha.mobi.dialog.SignoutDialog
import com.ha.util.ResponseHelper

class SignoutResultListener(private val owner: SignoutTask) : ResponseHelper.OnSuccessedListener() {
    override fun onSuccessed(context: Context, alertType: Int, data: Bundle) {
        SignoutDialog.show(owner.owner.owner.activity.rootParent, data.getString("contents"), data.getString("confirm_hint"), data.getString("button_text"))
    }
}
