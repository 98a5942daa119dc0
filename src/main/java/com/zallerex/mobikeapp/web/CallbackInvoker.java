/*
 * Contract for delivering a data object to a bridge result callback under a JS namespace.
 */
package com.zallerex.mobikeapp.web;

import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback;

public interface CallbackInvoker {
    public void invoke(String jsNamespace, BridgeResultCallback resultCallback, Object data);
}
