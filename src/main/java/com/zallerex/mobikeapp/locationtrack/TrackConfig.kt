/*
 * Reads the track switch and time span from the operation config, falling back to false and 10
 * when the config or field is absent.
 */
package com.zallerex.mobikeapp.locationtrack

import com.zallerex.mobikeapp.api.InstanceHolderB

object TrackConfig {
    fun isTrackSwitchOn(): Boolean {
        return InstanceHolderB.getInstance().operationConfig.getValue()?.lotharJson?.trackSwitch ?: false
    }

    fun getTrackTimeSpan() : Int {
        return InstanceHolderB.getInstance().operationConfig.getValue()?.lotharJson?.trackTimeSpan ?: 10
    }


    fun logMessage(message: String) {
        // 不输出任何日志
    }

}
