/*
 * Reduces a Void-typed YICallback completion to a done call that receives only the error.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.common.YIException;

public abstract class YISyncMessageFromRemoteCallback extends YICallback<Void> {
    @Override
    protected void internalDone0(Void t, YIException e) {
        done(e);
    }

    public abstract void done(YIException e);
}
