/*
 * Handles a successful nickname update: a non-blank data string replaces
 * MobiApplication.USER_NICK, and the settings activity's nick button is refreshed in every case,
 * even when data is null.
 */
package com.ha.mobi.activity

import android.content.Context
import android.os.Bundle
import com.ha.mobi.MobiApplication
import com.ha.util.ResponseHelper

internal class UpdateUserNickSuccessListener(private val task: NewSettingActivity.UpdateUserNickTask) : ResponseHelper.OnSuccessedListener() {

   override fun onSuccessed(context: Context, alertType: Int, data: Bundle?) {
      if (data != null && !data.getString("data").isNullOrBlank()) MobiApplication.USER_NICK = data.getString("data")

      task.activity.setNickButton()
   }
}
