/*
 * Callback for connecting to a service; only the exception reaches done, and the YIService value
 * is dropped.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.common.YIException;

public abstract class YIServiceCallback extends YICallback<YIService> {
    public abstract void done(YIException exception);

    @Override
    protected void internalDone0(YIService returnValue, YIException exception) {
        done(exception);
    }
}
