package com.zallerex.infrastructure.basic

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * Measures every child at the given width and sizes itself to the tallest child's
 * height multiplied by [percentage].
 * Children must use match_parent width.
 *  */
class SimpleHeightPercentageLayout : BaseFrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val childViews = ArrayList<View>()
    /**
     * When set, the next measure keeps the current height and derives percentage from it instead,
     * once.
     */
    var changePercentageBasedOnMeasurement = false
    /**
     * Fraction of the tallest child's height used as this layout's height.
     */
    var percentage: Float = 1.0f
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    override fun onDraw(canvas: Canvas) {
        // The flag only lasts until the next draw, so a later measure reverts to percentage-driven
        // height.
        changePercentageBasedOnMeasurement = false
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //Measure all children, then get the max measured height +  maxmium horizontal size
        var maxMeasuredVerticalSize = 0
        var maxMeasuredHorizontalSize = 0
        for (child in ChildIterator(this)) {
            if (child.layoutParams.width == LayoutParams.MATCH_PARENT) {
                if (child.layoutParams.height != LayoutParams.MATCH_PARENT &&
                        child.layoutParams.height != LayoutParams.WRAP_CONTENT) {
                    // A fixed child height is measured exactly, ignoring the parent's height spec.
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(child.layoutParams.height, MeasureSpec.EXACTLY))
                } else {
                    child.measure(widthMeasureSpec, heightMeasureSpec)
                }
                maxMeasuredVerticalSize = max(maxMeasuredVerticalSize, child.measuredHeight)
                maxMeasuredHorizontalSize = max(maxMeasuredHorizontalSize, child.measuredWidth)
            } else {
                //TODO: if layoutParam.width of a child is fixed ,either decrease maxMeasuredHorizontalSize or consider increasing maxMeasuredVerticalSize...
                throw Exception("Not supported")
            }
        }
        if (changePercentageBasedOnMeasurement) {
            changePercentageBasedOnMeasurement = false
            // E.g. measured height 150 over tallest child 300 gives 0.5. With no children this
            // divides by zero.
            percentage = measuredHeight * 1f / maxMeasuredVerticalSize
            setMeasuredDimension(measuredWidth, measuredHeight)
        } else {
            // E.g. tallest child 300 with percentage 0.5 gives height 150.
            setMeasuredDimension(maxMeasuredHorizontalSize, (maxMeasuredVerticalSize * percentage).toInt())
        }
    }

    private class ChildIterator(private val group: ViewGroup) : Iterator<View> {
        private var childIndex: Int = 0

        override fun next() = nextChild()

        override fun hasNext() = childIndex < group.childCount

        fun nextChild(): View {
            val child = group.getChildAt(childIndex)
            childIndex += 1
            return child
        }
    }
}
