/*
 * Exposes one SensorMonitor for the app, created on first access.
 */
package com.zallerex.infrastructure.sensor

import com.zallerex.android.app.AppContext

val sensorProvider: SensorMonitor by lazy {
    SensorMonitor(AppContext.get())
}
