/*
 * Builds spannable text that applies a CustomTypefaceSpan with the given family, typeface, color
 * and size. It styles either the first case-insensitive match of a substring or every match of a
 * regex.
 */
package com.zallerex.text

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE

/**
 * 给str中首次出现的subString(不区分大小写)设置字体样式
 */

fun spanSubstring(str: String,
                  subString: String,
                  family: String = "",
                  typeface: Typeface? = null,
                  color: Int = 0,
                  size: Int = 0): SpannableStringBuilder {
    // The index comes from lowercased copies but is applied to the original text. For "Hello
    // World" and "WORLD" it is 6, so the span covers 6 until 11.
    val indexOf = str.toLowerCase().indexOf(subString.toLowerCase())
    val builder = SpannableStringBuilder(str)

    if (indexOf != -1) {
        val span = CustomTypefaceSpan(family, typeface, color, size)
        builder.setSpan(span, indexOf, indexOf + subString.length, SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    return builder
}


/**
 * 根据正则表达式匹配到的字符串
 */
fun spanRegex(regex: Regex, str: String,
              family: String = "",
              typeface: Typeface? = null,
              color: Int = 0,
              size: Int = 0): SpannableStringBuilder {
    regex.findAll(str).let {
        val builder = SpannableStringBuilder(str)
        it.forEach {
            val span = CustomTypefaceSpan(family, typeface, color, size)
            // Regex ranges are inclusive, so one is added to get setSpan's exclusive end. A match
            // at 2..4 spans 2 until 5.
            builder.setSpan(span, it.range.first, it.range.endInclusive + 1, SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}
