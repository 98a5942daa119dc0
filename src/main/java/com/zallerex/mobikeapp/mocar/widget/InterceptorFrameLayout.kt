/*
 * A FrameLayout that, while intercepting is true, takes touch events away from its children; when
 * it is false, it intercepts the way a plain FrameLayout does.
 */
package com.zallerex.mobikeapp.mocar.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class InterceptorFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var intercepting = false

    override fun onInterceptTouchEvent(ev: MotionEvent?) = if (intercepting) true else super.onInterceptTouchEvent(ev)
}
