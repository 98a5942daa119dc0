package com.zallerex.mobikeapp.web;

import com.zallerex.mobikeapp.bridge.callback.ResultCallback2;

public interface CallbackInvoker {
    public void invoke2(String jsNamespace, ResultCallback2 resultCallback, Object obj);
}
