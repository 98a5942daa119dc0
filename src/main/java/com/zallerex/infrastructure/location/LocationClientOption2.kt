package com.zallerex.infrastructure.location

/**
 * What a caller of [LocationProvider.start] asks for: updates at least this often, in milliseconds.
 */
data class LocationClientOption2(val minUpdateIntervalMillis: Int)
