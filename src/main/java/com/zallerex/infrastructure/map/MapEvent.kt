/*
 * Map lifecycle events: a start, and a finish carrying a status, each with a fromUser flag.
 */
package com.zallerex.infrastructure.map

sealed class MapEvent {
    data class Start(val fromUser: Boolean) : MapEvent()
    data class Finish(val fromUser: Boolean, val status: MidMapStatus) : MapEvent()
}
