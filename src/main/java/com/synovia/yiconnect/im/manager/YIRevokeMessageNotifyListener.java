/*
 * Listener for revoked-message notices; the revoked message id and the exception are forwarded to
 * done.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.common.YIException;

public abstract class YIRevokeMessageNotifyListener extends YICallback<String> {
    public abstract void done(String messageId, YIException exception);

    @Override
    protected void internalDone0(String returnValue, YIException e) {
        done(returnValue, e);
    }
}
