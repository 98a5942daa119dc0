/*
 * Extension setters that give TextView text with number-aware styling. Four helpers apply a
 * regular or medium font, at 1.1 times the view's current text size, to regex matches or to a
 * chosen substring. setTextWithZallerexStyle sets a size for each character on its own.
 */
package com.zallerex.mobikeapp.ui

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView
import com.zallerex.android.displayMetrics
import com.zallerex.text.FontNames
import com.zallerex.text.spanRegex
import com.zallerex.text.spanSubstring

private val textSizeScale = 1.1

/**
 * An optional leading minus followed by digits, colons and dots, so "-12.50" and "08:30" each
 * match whole.
 */
private val numberRegex = "-?[0-9:.]+".toRegex()

// Digits and the separators used in numbers and times
private val isNumericOrSeparator: (Char) -> Boolean = { '0' <= it && it <= '9' || it == '.' || it == ':' }

fun TextView.setTextWithNumbersInDinRegular(content: String) {
    // The span size comes from the view's textSize in pixels: 40px gives (40 * 1.1).toInt() = 44.
    text = spanRegex(numberRegex, content, FontNames.regularFont,
        size = (textSize * textSizeScale).toInt())
}

fun TextView.setTextWithNumbersInDinMedium(content: String) {
    text =
        spanRegex(numberRegex, content, FontNames.mediumFont,
            size = (textSize * textSizeScale).toInt())
}

/**
 * subStr defaults to the whole content, which styles all of it.
 */
fun TextView.setTextInDinRegular(content: String, subStr: String = content) {
    text =
        spanSubstring(content, subStr, FontNames.regularFont,
            size = (textSize * textSizeScale).toInt())
}

fun TextView.setTextInDinMedium(content: String, subStr: String = content) {
    text =
        spanSubstring(content, subStr, FontNames.mediumFont,
            size = (textSize * textSizeScale).toInt())
}

fun TextView.setTextWithZallerexStyle(content: String) {
    val string = SpannableString(content)
    var i = 0
    val len = content.length
    while (i in 0 until len) {
        // Digits, dots and colons get 20sp and all else 16sp, rounded to pixels; with
        // scaledDensity 2 that is 40px and 32px. A minus sign gets 16sp here, unlike numberRegex.
        val size = if (isNumericOrSeparator(content[i])) {
            (20 * displayMetrics.scaledDensity + 0.5f).toInt()
        } else {
            (16 * displayMetrics.scaledDensity + 0.5f).toInt()
        }
        // The span covers one character, and ++i in the end argument moves the loop forward.
        string.setSpan(AbsoluteSizeSpan(size, false), i, ++i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = string
}
