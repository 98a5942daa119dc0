/*
 * Turns the generic YICallback with a Void result into a done method that receives only the error.
 */
package com.synovia.yiconnect.im.api;

import com.synovia.yiconnect.im.common.YIException;
import com.synovia.yiconnect.im.manager.YICallback;

/**
 * yi bot 服务评价回调
 */
public abstract class YISubmitForYiBotEvaluationsCallback extends YICallback<Void> {
    abstract public void done(YIException e);

    /**
     * A Void result carries no data, so only the error is forwarded.
     */
    @Override
    protected void internalDone0(Void aVoid, YIException e) {
        done(e);
    }
}
