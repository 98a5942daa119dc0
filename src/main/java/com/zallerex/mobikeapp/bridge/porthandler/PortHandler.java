package com.zallerex.mobikeapp.bridge.porthandler;

import com.zallerex.mobikeapp.bridge.callback.ResultCallback2;

/**
 * One H5-to-native bridge operation; handle receives the raw request string and a callback.
 */
public interface PortHandler {
    void handle(String str, ResultCallback2 resultCallback2);

    /**
     * Returns the callback passed to the latest handle call, or null before any call.
     */
    ResultCallback2 getCallback();
}
