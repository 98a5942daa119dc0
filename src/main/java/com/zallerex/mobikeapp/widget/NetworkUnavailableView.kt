/*
 * Adds a centred text notice in every constructor, so the view carries it whether built in code or
 * inflated from XML.
 */
package com.zallerex.mobikeapp.widget

import android.view.Gravity
import android.widget.TextView
import com.zallerex.mobikeapp.R

/**
 * Covers a page that could not load for want of a network, with a centred notice.
 */
class NetworkUnavailableView : android.widget.FrameLayout {

    constructor(context: android.content.Context) : super(context) { addNotice() }

    constructor(context: android.content.Context, attrs: android.util.AttributeSet) : super(context, attrs) { addNotice() }

    constructor(context: android.content.Context, attrs: android.util.AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { addNotice() }

    private fun addNotice() {
        val notice = TextView(context)
        notice.setText(R.string.zallerex_network_unavailable)
        notice.gravity = Gravity.CENTER
        // It is added in the constructor, before any XML children, so children declared in a
        // layout draw on top of it.
        addView(notice, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
