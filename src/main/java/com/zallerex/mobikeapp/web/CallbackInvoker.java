package com.zallerex.mobikeapp.web;

import com.zallerex.mobikeapp.bridge.callback.BridgeCallback;

public interface CallbackInvoker {
    public void invoke(String jsNamespace, BridgeCallback resultCallback, Object obj);
}
