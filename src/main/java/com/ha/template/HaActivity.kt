package com.ha.template

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.graphics.ColorUtils
import com.ha.HungryAppSdk
import com.ha.util.HaUtil
import com.ha.util.ViewUtil

@SuppressLint("Registered")
open class HaActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        onCreate(this)
        super.onCreate(savedInstanceState)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    val rootParent: Activity
        get() = getRootParent(this)!!

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        internal fun getRootParent(activity: Activity?): Activity? {
            var parentActivity = activity
            while(parentActivity?.parent != null) {
                parentActivity = parentActivity.parent
            }
            return parentActivity
        }

        @SuppressLint("ObsoleteSdkInt")
        @JvmStatic fun onCreate(activity: Activity) {
            val color = if (HungryAppSdk.sStatusBarColor == -1) HungryAppSdk.sThemeColor else HungryAppSdk.sStatusBarColor
            if (color != -999) {
                ColorUtils.blendARGB(color, Color.BLACK, 0.2f)
                ViewUtil.setStatusBarColor(activity, color)
            }
            if (HungryAppSdk.sIsFullScreen) {
                HaUtil.applyFullScreen(activity)
            }
        }
    }
}
