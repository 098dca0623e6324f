/*
 * Stores the text typed in the EditText as the app version through PublicDB, then shows a short
 * toast that repeats that text followed by an update-complete message.
 */
package com.ha.mobi.activity

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.ha.mobi.db.PublicDB

class SetAdminClickListener(private val editText: EditText, private val activity: NewSettingActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val publicDB = PublicDB(activity.rootParent as Context)
        publicDB.setAppVersion(editText.text.toString())
        Toast.makeText(activity.rootParent as Context, editText.text.toString() + "업데이트 완료", Toast.LENGTH_SHORT).show()
    }
}
