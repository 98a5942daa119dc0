/*
 * Shows a pin image in a square whose side is always 50 times the display density in pixels,
 * whatever the parent's measure specs are.
 */
package com.zallerex.infrastructure.animation

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.zallerex.android.density

/**
 * 图标背景
 */
class ImagePinView : ImageView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Adding 0.5 before truncating rounds to the nearest pixel, so a density of 2.75 gives
        // 137.5 + 0.5 = 138 pixels per side.
        setMeasuredDimension((50 * density + 0.5f).toInt(), (50 * density + 0.5f).toInt())
    }
}
