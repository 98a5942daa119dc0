/*
 * Shows a distance as whole meters under 1000, and as kilometers with one fixed decimal from 1000
 * up, each followed by a localized unit string.
 */
@file:JvmName("DistanceFormatter")

package com.zallerex.mobikeapp.ui.i18ncopy

import com.zallerex.android.resources
import com.zallerex.android.measurement.NumberFormats
import com.zallerex.mobikeapp.model.R
import java.math.BigDecimal

fun formatDistance(meters: Int): String {
    return if (meters < 1000) {
        "" + meters + " " + resources.getString(R.string.zallerex_meter)!!
    } else {
        // The division is done in double, so 1500 meters gives 1.5.
        val km = BigDecimal(meters * 1.0 / 1000.toDouble())
        NumberFormats.getOneDecimalFixedFormat().format(km) + " " + resources.getString(R.string.zallerex_kilometer)!!
    }
}
