/*
 * A ConstraintLayout that feeds touches to a GestureDetector and sends flings to the replaceable
 * onFlingHandler, which returns false until it is set. Because onInterceptTouchEvent also feeds
 * the detector, a fling the handler consumes is taken from the children. onTouchEvent consumes
 * every event, so touches that reach this layout never pass up to its parent.
 */
package com.zallerex.mobikeapp.mocar.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

class SwipeConstraintLayout : ConstraintLayout {

    private val gestureDetector: GestureDetector
    var onFlingHandler: (e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float) -> Boolean = NoOpFlingHandler

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // The handler's result decides whether onInterceptTouchEvent takes the gesture.
                return onFlingHandler(e1, e2, velocityX, velocityY)
            }
        })
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (gestureDetector.onTouchEvent(event)) true else true
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (gestureDetector.onTouchEvent(event)) true else super.onInterceptTouchEvent(event)
    }

    /**
     * Default handler; returning false leaves interception to ConstraintLayout.
     */
    private object NoOpFlingHandler : Function4<MotionEvent?, MotionEvent?, Float, Float, Boolean> {
        override fun invoke(p1: MotionEvent?, p2: MotionEvent?, p3: Float, p4: Float): Boolean {
            return false
        }

    }

}
