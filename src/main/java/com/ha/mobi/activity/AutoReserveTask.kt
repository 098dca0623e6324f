/*
 * Applies an auto-reserve on/off change off the main thread. doInBackground writes it through
 * GameDB and returns a Bundle, which onPostExecute passes to ResponseHelper. ResponseHelper's
 * completion callback may then revert the switch.
 */
package com.ha.mobi.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import com.ha.mobi.db.GameDB
import com.ha.util.ResponseHelper
import com.ha.view.SwitchButton

@SuppressLint("StaticFieldLeak")
class AutoReserveTask(activity: NewSettingActivity, internal val enable: Boolean, autoReserveList: ArrayList<*>, internal val switchButton: SwitchButton) : AsyncTask<Any, Void, Bundle>() {

    private var autoReserveList: ArrayList<*>? = null

    internal val activity: NewSettingActivity

    init {

        this.activity = activity
        this.autoReserveList = autoReserveList
    }

    /**
     * The whole list is written in one database call, and the vararg arguments are ignored.
     */
    protected override fun doInBackground(vararg args: Any): Bundle? {
        val db = GameDB(activity.rootParent as Context)
        return db.setAutoReserveEnable(enable, autoReserveList)
    }

    override fun onPostExecute(result: Bundle?) {
        // AutoReserveCompletedListener gets the outcome and reads this task's switchButton, enable
        // and activity to undo the toggle if it failed.
        ResponseHelper.with(activity.rootParent as Context)
                .failedAlertType(1)
                .completed(AutoReserveCompletedListener(this))
                .execute(result)
    }
}
