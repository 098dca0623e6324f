/*
 * Runs SignoutTask through MobiUtil.parallelExecuteAsyncTask with a cancelable loading message, so
 * the sign-out dialog content loads off the main thread.
 */
package com.ha.mobi.activity

import android.content.Context
import android.os.Bundle
import com.ha.mobi.util.MobiUtil
import com.ha.util.ResponseHelper

class SignoutSuccessListener(internal val owner: SignoutClickListener) : ResponseHelper.OnSuccessedListener() {
    override fun onSuccessed(context: Context, alertType: Int, data: Bundle) {
        MobiUtil.parallelExecuteAsyncTask(SignoutTask(this, owner.activity.rootParent, "데이터를 불러오는 중입니다..", true))
    }
}
