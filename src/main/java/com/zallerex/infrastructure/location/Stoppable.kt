package com.zallerex.infrastructure.location

/**
 * The handle that [LocationProvider.start] returns; the same interface as the sensors'.
 */
typealias Stoppable = com.zallerex.infrastructure.sensor.Stoppable
