/*
 * Decides the whitelist from the API level alone: true below Marshmallow (API 23), on any brand or
 * model.
 */
package com.zallerex.mobikeapp.util

import android.os.Build

/**
 * Phones whose Bluetooth LE scan needs neither the location permission nor the location service:
 * those before Android 6, where the platform ties no scan to location.
 */
object DeviceWhitelist {

    fun isWhitelistDevice(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
}
