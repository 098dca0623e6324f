/*
 * Points HttpManager at the app's server and builds its default data: the user id under two keys
 * when one is known, plus the store type.
 */
package com.ha.mobi.db

import android.content.Context
import android.text.TextUtils

import com.ha.mobi.AppConfig
import com.ha.mobi.util.MobiUtil
import com.ha.server.HttpManager

import java.util.HashMap

/**
 * 모비 프로젝트에서 사용하는 DBManager
 */
open class DBManager(context: Context) : HttpManager(context) {
    override val serverUrl: String
        get() = "https://www.appserver.example/mobi_srv.php"

    /**
     * A new map is built on each access, so it always holds the current user id.
     */
    override val defaultData: HashMap<String, Any>
        get() = HashMap<String, Any>().apply {
            MobiUtil.getUserId(context).let {
                if (!TextUtils.isEmpty(it)) {
                    put("userid", it)
                    put("user_id", it)
                }
            }

            put("store_type", AppConfig.APP_STORE)
        }
}
