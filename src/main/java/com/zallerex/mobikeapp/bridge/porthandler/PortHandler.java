/*
 * Contract for a bridge handler that takes raw string input and reports through a callback it can
 * hand back later.
 */
package com.zallerex.mobikeapp.bridge.porthandler;

import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback;

public interface PortHandler {
    void handle(String input, BridgeResultCallback resultCallback);

    BridgeResultCallback getCallback();
}
