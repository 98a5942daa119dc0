/*
 * Only the drawing pass is reversed: with drawing order enabled in init, getChildDrawingOrder maps
 * drawing step i to child count minus 1 minus i, so three children draw 2, 1, then 0.
 */
package com.zallerex.infrastructure.basic

import android.content.Context
import android.util.AttributeSet

/**
 * A [BaseLinearLayout] that draws its children last to first, so where children overlap the
 * earlier one is drawn on top; layout and touch order stay as declared.
 */
open class ReverseDrawLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseLinearLayout(context, attrs, defStyleAttr) {

    init {
        isChildrenDrawingOrderEnabled = true
    }

    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int = childCount - 1 - drawingPosition
}
