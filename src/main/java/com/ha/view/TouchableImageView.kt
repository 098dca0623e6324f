/*
 * Image view that enlarges or shrinks itself in response to pinch gestures. Each constructor calls
 * init, which builds a ScaleGestureDetector. onTouchEvent feeds touches to that detector, and its
 * listener multiplies a running factor, clamps it and applies it to scaleX and scaleY.
 */
package com.ha.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

open class TouchableImageView : ImageView {
    private var detector: ScaleGestureDetector? = null
    /**
     * Kept between gestures, so each pinch continues from the size the previous one left.
     */
    private var mScaleFactor = 1.0f
    private var isScaling = false
    var minScale = 0.7f
    var maxScale = 3.5f

    constructor(context: Context) : super(context) {
        init()
    }

    var isScaleEnabled = true

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    fun isScaling(): Boolean {
        return if (detector != null) detector!!.isInProgress else false
    }

    fun init() {
        detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Damp the gesture's scale change, then clamp to the allowed range
                mScaleFactor *= (1f + (detector.scaleFactor - 1f) * 0.8f)
                // Example: from 1.0, a gesture factor of 2.0 is damped to 1.8. Repeating it gives
                // 3.24, and the next step clamps to 3.5.
                mScaleFactor = Math.max(minScale, Math.min(mScaleFactor, maxScale))
                scaleX = mScaleFactor
                scaleY = mScaleFactor
                return true
            }

            override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
                isScaling = true
                return super.onScaleBegin(detector)
            }

            override fun onScaleEnd(detector: ScaleGestureDetector?) {
                isScaling = false
                super.onScaleEnd(detector)
            }
        })
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // With scaling disabled or a click listener set, the detector gets no touches and default
        // handling applies.
        if (!isScaleEnabled || hasOnClickListeners()) {
            return super.onTouchEvent(event)
        }
        var retVal = if (detector != null) detector!!.onTouchEvent(event) else false
        if (!retVal) {
            retVal = super.onTouchEvent(event)
        }
        return retVal
    }
}
