package com.ha.util

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.util.Base64
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import java.nio.charset.Charset

class EE private constructor(private var mActivity: Activity) {
    private val mView: RelativeLayout by lazy { RelativeLayout(mActivity) }
    private var mListener: OnListener? = null

    fun start(listener: OnListener?) {
        mListener = listener
        addView()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun addView() {
        HaLog.e()
        val rootView: View? = mActivity.window.decorView
        val contentView = rootView?.findViewById<ViewGroup>(android.R.id.content)
        mView.setOnTouchListener { _, event ->
            scaleGestureDetector.onTouchEvent(event)
            false
        }
        val callback = mActivity.window.callback
        mActivity.window.callback = object : Window.Callback by callback {
            override fun dispatchTouchEvent(event: MotionEvent): Boolean {
                scaleGestureDetector.onTouchEvent(event)
                return callback.dispatchTouchEvent(event)
            }
        }
        contentView?.addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }


    @SuppressLint("SetTextI18n")
    private fun onFound() {
        HaUtil.vibrate(mActivity, longArrayOf(0, 200))
        Toast.makeText(mActivity, decode(""), Toast.LENGTH_LONG).show()

        mView.setBackgroundColor(Color.parseColor("#66000000"))
        val holder = LinearLayout(mActivity)
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        holder.layoutParams = params
        holder.orientation = LinearLayout.VERTICAL
        holder.gravity = Gravity.CENTER
        holder.setBackgroundResource(com.ha.R.drawable.ha_sdk_white_round)
        holder.setPadding(30, 30, 30, 30)

        // shake effect when the image is tapped
        val vibrate = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, -0.02f,
            Animation.RELATIVE_TO_SELF, 0.02f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        vibrate.duration = 50
        vibrate.repeatCount = 5
        vibrate.repeatMode = Animation.REVERSE

        val image = ImageView(mActivity)
        image.setImageResource(com.ha.R.drawable.ljh_ee)
        image.setOnClickListener {
            image.clearAnimation()
            HaUtil.vibrate(mActivity, longArrayOf(0, 100))
            image.startAnimation(vibrate)
        }
        holder.addView(image, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val exp = TextView(mActivity)
        exp.text = decode("")
        exp.setPadding(10, 10, 10, 10)
        exp.setTextColor(Color.parseColor("#333333"))
        exp.gravity = Gravity.CENTER
        holder.addView(exp, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mView.addView(holder)

        // run
        val animationSet = AnimationSet(true)
        val rotateAnimation = RotateAnimation(
            0f, 3600f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        val scaleAnimation = ScaleAnimation(
            0f, 1f, 0f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animationSet.addAnimation(rotateAnimation)
        animationSet.addAnimation(scaleAnimation)
        animationSet.duration = 3000
        holder.startAnimation(animationSet)
    }

    private fun decode(string: String) = String(Base64.decode(string, Base64.DEFAULT), Charset.forName("UTF-8"))

    private val scaleGestureDetector: ScaleGestureDetector by lazy { ScaleGestureDetector(mActivity, ScaleListener()) }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private var maxScale = 1.6f
        private var minScale = 1f
        private val list = ArrayList<String>()

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            HaLog.d(detector.scaleFactor.toString())
            maxScale = Math.max(detector.scaleFactor, maxScale)
            minScale = Math.min(detector.scaleFactor, minScale)
            if (detector.scaleFactor > minScale * 2) {
                if (list.size == 0 || list[list.size - 1] != decode("")) {
                    list.add(decode(""))
                }
            } else if (detector.scaleFactor < maxScale / 2) {
                if (list.size == 0 || list[list.size - 1] != decode("")) {
                    list.add(decode(""))
                }
            }
            if (list.size == 1) {
                mListener?.onListen(true)
            }
            return super.onScale(detector)
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            super.onScaleEnd(detector)
            val result = TextUtil.join("", list)
            HaLog.e(result)
            if (result == decode("")) {
                onFound()
            } else if (list.size > 0) {
                mListener?.onListen(false)
            }
            // reset status
            list.clear()
            maxScale = 1.6f
            minScale = 1f
        }
    }

    interface OnListener {
        fun onListen(isStart: Boolean)
    }

    @Suppress("FunctionName")
    companion object {
        @JvmStatic
        fun with(activity: Activity) = EE(activity)
    }
}
