/*
 * Handles a bridge request by running the shared module service found through ServiceLocator's
 * holder.
 */
package com.zallerex.mobikeapp.bridge.porthandler;

import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback;
import zallerex.android.common.services.ServiceLocator;

/**
 * Forwards the H5 request to the shared module service.
 */
public final class ServicePortHandler implements PortHandler {
    private BridgeResultCallback callback;

    @Override
    public BridgeResultCallback getCallback() {
        return callback;
    }


    @Override
    public void handle(String input, BridgeResultCallback resultCallback) {
        callback = resultCallback;
        // execute() takes no arguments, so input has no effect on the call; the callback is only
        // stored for getCallback.
        ServiceLocator.holder.get().getModuleService().execute();
    }
}
