package com.zallerex.common.util

import android.text.TextUtils

// Builds a map from alternating key/value arguments, skipping empty keys and values
fun buildMap(vararg os: Any?): MutableMap<String, String> {
    // Arguments must come in key/value pairs; the check only runs when assertions are enabled.
    assert(os.size % 2 == 0)
    val map = LinkedHashMap<String, String>()

    for (i in 0 until os.size / 2) {
        // Every even-position argument must be a String, otherwise this cast throws.
        val key = os[2 * i] as String
        val value = os[2 * i + 1]?.toString()

        // A null value becomes null here and is skipped along with empty ones; insertion order is
        // kept.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            map[key] = value!!
        }
    }

    return map
}

/**
 * The same builder under the name the request code calls it by: alternating keys and values.
 */
object MapBuilder {
    @JvmStatic
    fun buildMap(vararg os: Any?): MutableMap<String, String> = com.zallerex.common.util.buildMap(*os)

    @JvmStatic
    fun of(vararg os: Any?): Map<String, String> = com.zallerex.common.util.buildMap(*os)
}
