/*
 * regularFont is the platform's sans-serif family; mediumFont holds whatever MEDIUM_FAMILY is.
 */
package com.zallerex.text

import com.zallerex.infrastructure.basic.MEDIUM_FAMILY

/**
 * The font families that text spans name: the regular one and the medium one the app sets
 * elsewhere with setFontFamily.
 */
object FontNames {
    const val regularFont = "sans-serif"
    val mediumFont = MEDIUM_FAMILY
}
