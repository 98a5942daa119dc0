/*
 * Frame layout that passes a single spec as both width and height, so children fit inside a square
 * bounded by the constrained side.
 */
package com.zallerex.infrastructure.basic

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.min

class FitInsideFrameLayout : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Measures with the same spec in both dimensions
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both UNSPECIFIED gives AT_MOST of the smaller size, e.g. 300 and 500 give AT_MOST 300;
        // only width UNSPECIFIED uses the height spec, otherwise the width spec.
        val actualSpec = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            MeasureSpec.makeMeasureSpec(min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.AT_MOST)
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec
        } else {
            widthMeasureSpec
        }
        super.onMeasure(actualSpec, actualSpec)
    }
}
