/*
 * Status callback for sent messages; the message object and the exception are both forwarded to
 * done.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.common.YIException;
import com.synovia.yiconnect.im.message.YIImMessage;

public abstract class YIMessageStatusCallback extends YICallback<YIImMessage> {
    public abstract void done(YIImMessage message, YIException exception);

    @Override
    protected void internalDone0(YIImMessage returnValue, YIException e) {
        done(returnValue, e);
    }
}
