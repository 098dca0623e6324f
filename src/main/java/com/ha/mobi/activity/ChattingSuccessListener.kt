/*
 * Opens the user's chatting screen through MyChattingActivity.start once ResponseHelper reports
 * success, ignoring the alert type and data.
 */
package com.ha.mobi.activity

import android.content.Context
import android.os.Bundle
import com.ha.util.ResponseHelper

class ChattingSuccessListener : ResponseHelper.OnSuccessedListener() {
    override fun onSuccessed(context: Context, alertType: Int, data: Bundle) {
        MyChattingActivity.start(context, null)
    }
}
