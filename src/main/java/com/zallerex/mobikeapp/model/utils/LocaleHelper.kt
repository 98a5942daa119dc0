/*
 * Returns the JVM default locale, falling back to Locale.US if it is null.
 */
package com.zallerex.mobikeapp.model.utils

import java.util.Locale

object LocaleHelper {
    @JvmField
    val instance: LocaleHelper = this

    fun currentLocale(): Locale = Locale.getDefault() ?: Locale.US
}
