/*
 * Single callback a map calls to report that loading has finished.
 */
package com.zallerex.infrastructure.map

/**
 * Told once the map has loaded and can take camera moves and markers.
 */
interface ReadyListener {
    fun onReady()
}
