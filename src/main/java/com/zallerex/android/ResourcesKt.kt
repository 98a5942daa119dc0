package com.zallerex.android

import android.content.res.Resources
import android.support.annotation.StringRes
import android.util.DisplayMetrics
import com.zallerex.android.app.AppContext

/**
 * Read once when the file is first used, so AppContext must already be set up by then or
 * initialisation throws.
 */
private val sResources: Resources = AppContext.get().resources!!

private val sDisplayMetrics: DisplayMetrics = sResources.displayMetrics!!

fun getResources2(): Resources {
    return sResources
}

fun getDisplayMetrics(): DisplayMetrics {
    return sDisplayMetrics
}

/**
 * Unlike getDisplayMetrics, this reads the current resources on every call instead of the cached
 * metrics.
 */
fun fetchDisplayMetrics(): DisplayMetrics {
    return AppContext.get().resources!!.displayMetrics
}

fun getString2(@StringRes resId: Int): String {
    return getResources2().getString(resId)!!
}

fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String {
    return getResources2().getString(resId, *formatArgs)!!
}
