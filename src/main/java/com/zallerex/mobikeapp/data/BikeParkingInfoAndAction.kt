/*
 * Pairs a bike parking record with the selection action applied to it.
 */
package com.zallerex.mobikeapp.data

import com.zallerex.mobikeapp.ui.home.BikeParkingSelectType

data class BikeParkingInfoAndAction(
    val action: BikeParkingSelectType,
    val info: BikeParkingInfo
)
