/*
 * A single-method callback; implementers get no argument about where the map stopped.
 */
package com.zallerex.mobikeapp.mocar.ui.map

/**
 * Told when the map comes to rest after its location layer moved.
 */
interface MapIdleListener {
    fun onIdle()
}
