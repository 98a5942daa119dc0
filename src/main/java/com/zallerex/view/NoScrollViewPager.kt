/*
 * Both touch hooks return false, so the pager never handles or intercepts touches and they still
 * reach its pages; setCurrentItem still changes the page.
 */
package com.zallerex.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A ViewPager that the user can't swipe: pages change only when the code sets the current item.
 */
class NoScrollViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false

    override fun onTouchEvent(ev: MotionEvent?): Boolean = false
}
