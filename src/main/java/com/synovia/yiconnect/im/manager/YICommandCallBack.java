/*
 * Callback for commands with no result value: the Void return is ignored and only the exception
 * goes to done.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.common.YIException;

public abstract class YICommandCallBack extends YICallback<Void> {
    public abstract void done(YIException exception);

    @Override
    protected void internalDone0(Void returnValue, YIException exception) {
        done(exception);
    }
}
