/*
 * Extends TypefaceSpan so that super applies the family first; apply then overrides it with the
 * explicit typeface, colour and size when they are set.
 */
package com.zallerex.text

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * A font family span that can also set the typeface, the colour and the text size (in pixels).
 * A null typeface, a colour of 0 and a size of 0 leave that part of the text as it is.
 */
class CustomTypefaceSpan(family: String,
                         private val typeface: Typeface?,
                         private val color: Int,
                         private val size: Int) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Runs after super, so a given typeface replaces the one the family set.
        apply(ds)
    }

    override fun updateMeasureState(paint: TextPaint) {
        super.updateMeasureState(paint)
        // Applied when measuring as well as when drawing, so laid-out widths match the drawn font
        // and size.
        apply(paint)
    }

    private fun apply(paint: Paint) {
        typeface?.let { paint.typeface = it }
        if (color != 0) paint.color = color
        if (size != 0) paint.textSize = size.toFloat()
    }
}
