package com.zallerex.infrastructure.basic

import android.graphics.Typeface
import android.widget.TextView
import com.zallerex.android.app.AppContext.context
import com.zallerex.android.appResources
import com.zallerex.infrastructure.theme.R

/**
 * this file gives wrap on setting font type based on resource string value.
 *
 *
 * if use_noto_sans_sc = "true":
 *      if :  current font type == MEDIUM_FAMILY -> use notoSansscMedium lazy-init typeface
 *      if :  current font type != MEDIUM_FAMILY -> clear typeface
 * else:
 *      -> fontFamily.create , if fontFamily == null then clear typeface
 */
val MEDIUM_FAMILY = "sans-serif-medium"
private val NotoSansCJKScMediumSubset: Typeface by lazy {
    // Loaded once on first use, from app assets.
    Typeface.createFromAsset(context.assets, "font/NotoSansCJKsc-Medium.subset.otf")
}

/**
 * This is always null, so the resource string is read on every call.
 */
private val cachedUseNotoSans: Boolean? = null

fun TextView.setFontFamily(fontFamily: String?) {
    // Only the exact string "true" enables the bundled font.
    val use = (cachedUseNotoSans ?: appResources.getString(R.string.use_noto_sans_sc)!!) == "true"
    if (use) {
        // Only the medium family maps to the bundled subset font; all others fall back to the
        // default typeface.
        val handled = (fontFamily != null && fontFamily == MEDIUM_FAMILY).also {
            if (it) {
                typeface = NotoSansCJKScMediumSubset
            }
        }
        if (!handled)
            typeface = Typeface.DEFAULT
        paint
    } else {
        typeface = if (fontFamily != null) Typeface.create(fontFamily, Typeface.NORMAL) else Typeface.DEFAULT
    }
}
