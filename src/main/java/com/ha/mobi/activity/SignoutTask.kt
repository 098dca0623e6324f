/*
 * Reads the signout_dialog Bundle from PublicDB in the background behind a progress dialog.
 * ResponseHelper then shows a server-connection message on failure or passes the Bundle to
 * SignoutResultListener.
 */
package com.ha.mobi.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.ha.mobi.db.PublicDB
import com.ha.mobi.util.ProgressDialogTask
import com.ha.util.ResponseHelper

@SuppressLint("StaticFieldLeak")
class SignoutTask(internal val owner: SignoutSuccessListener, activity: Activity, msg: String, cancelable: Boolean) : ProgressDialogTask<Bundle>(activity, msg, cancelable) {

    /**
     * The read uses the settings activity reached through owner.owner, and the vararg arguments
     * are ignored.
     */
    protected override fun doInBackground(vararg args: Any): Bundle? {
        return PublicDB(owner.owner.activity.rootParent as Context).getBundle("signout_dialog")
    }

    override fun onPostExecute(result: Bundle?) {
        super.onPostExecute(result)
        ResponseHelper.with(owner.owner.activity.rootParent as Context)
                .failed(1, "서버 접속이 원활하지 않습니다.\n잠시 후 다시 시도해주세요.")
                .completed(SignoutResultListener(this))
                .execute(result)
    }
}
