/*
 * Double extensions that format numbers with NumberFormats' two-decimal and one-decimal formats;
 * formatPriceYuan appends 元 to the two-decimal form.
 */
package com.zallerex.mobikeapp.mocar.widget

import com.zallerex.android.measurement.NumberFormats

fun Double.formatPriceYuan(): String {
    return "${formatTwoPlaces()}元"
}

fun Double.formatTwoPlaces(): String {
    return NumberFormats.getTwoDecimalOptionalFormat().format(this)
}

fun Double.formatOnePlace(): String {
    return NumberFormats.getOneDecimalFormat().format(this)
}
