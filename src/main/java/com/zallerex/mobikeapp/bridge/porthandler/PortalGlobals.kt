/*
 * Holds a process-wide flag and last value, shared through the companion object.
 */
package com.zallerex.mobikeapp.bridge.porthandler

interface PortalGlobals {
    companion object PortalGlobalsHolder {
        var flag: Boolean = false
        var lastValue: String = ""
    }
}
