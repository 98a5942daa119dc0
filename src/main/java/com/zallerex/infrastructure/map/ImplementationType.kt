/*
 * Lists the three map SDKs and picks one for a location, checking the location before the device's
 * installed packages.
 */
package com.zallerex.infrastructure.map

import com.zallerex.android.app.isPackageInstalled
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location

/**
 * The map SDK that renders the map and answers searches.
 */
enum class ImplementationType {
    BAIDU, GOOGLE, TENCENT;

    companion object {
        private const val GOOGLE_PLAY_SERVICES = "com.google.android.gms"

        /**
         * Baidu inside China (a location in China, or given in China's GCJ02 coordinates); outside,
         * Google where Google Play services are installed, else Baidu.
         */
        @JvmStatic
        fun fromLocationAndGooglePlayServiceAvailability(location: Location): ImplementationType = when {
            // Either test alone is enough, so a GCJ02 point abroad still gets BAIDU; e.g. a WGS84
            // point with a null countryCode, on a device with Play services, gives GOOGLE.
            location.isChina() || location.coordinateType == CoordinateType.GCJ02 -> BAIDU
            isPackageInstalled(GOOGLE_PLAY_SERVICES) -> GOOGLE
            else -> BAIDU
        }
    }
}
