package com.zallerex.mobikeapp.bridge.porthandler

import com.zallerex.mobikeapp.bridge.callback.ResultCallback2

/**
 * Handles one bridge call: data is the raw request string, and the result goes back through
 * callback when one is given.
 */
interface PortHandler {
    fun handle(data: String?, callback: ResultCallback2?)
    /**
     * Holds the callback from the most recent handle call; it is null until the first call.
     */
    val callback: ResultCallback2?
}
