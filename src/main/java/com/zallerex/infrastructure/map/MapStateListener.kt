/*
 * Callback pair a map uses to report visibility flips and camera status changes.
 */
package com.zallerex.infrastructure.map

/**
 * Told when the map is shown or hidden and when its camera (centre, zoom) changes.
 */
interface MapStateListener {
    fun onVisibilityChanged(visibility: Boolean)
    fun onOptionsChanged(status: MidMapStatus)
}
