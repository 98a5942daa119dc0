/*
 * Plain ARGB ints whose alpha is the top byte: 0x1F is about 12% opacity and 0x33 is 20%.
 */
package com.zallerex.theme

/**
 * The fixed colours of the theme, usable without a Context (the resource colours are in
 * com.zallerex.infrastructure.theme.ThemeColors).
 */
object ThemeColors {
    /**
     * The literal is a Long beyond Int range; toInt keeps the bits, giving -1.
     */
    const val WHITE: Int = 0xFFFFFFFF.toInt()
    const val TRANSPARENT: Int = 0x00000000

    /** ripple over light backgrounds */
    const val TRANSLUCENT_BLACK: Int = 0x1F000000

    /** ripple over dark backgrounds */
    const val TRANSLUCENT_WHITE: Int = 0x33FFFFFF

    /** cards and floating buttons on the map, which the e-bike screens draw white */
    const val surfaceColor: Int = WHITE

    /** the pressed ripple of those surfaces, which lie over light backgrounds */
    const val rippleColor: Int = TRANSLUCENT_BLACK
}
