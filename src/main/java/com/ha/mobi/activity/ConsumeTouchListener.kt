/*
 * Consumes every touch event by returning true, so the view's own onTouchEvent never receives it.
 */
package com.ha.mobi.activity

import android.view.MotionEvent
import android.view.View

object ConsumeTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
