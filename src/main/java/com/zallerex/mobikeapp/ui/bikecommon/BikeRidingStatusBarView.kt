/*
 * Pairs the bell layout with its text view, which ParkingFenceController shows, styles and hides.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.widget.LinearLayout
import android.widget.TextView

data class BikeRidingStatusBarView(
    val bellLayout: LinearLayout,
    val bellTv: TextView)
