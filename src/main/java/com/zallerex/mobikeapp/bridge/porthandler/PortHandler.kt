/*
 * Each bridge handler takes raw request data and exposes the callback it was given.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback

interface PortHandler {
    fun handle(data: String?, callback: BridgeResultCallback?)
    val callback: BridgeResultCallback?
}
