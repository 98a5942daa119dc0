/*
 * Adapts the generic callback to one done(exception) method; the Void result is dropped and only
 * the possible exception is passed on.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.common.YIException;

/**
 * Description: 回调接口
 */
public abstract  class DoneCallback extends YICallback<Void> {

    /**
     * 完成回调
     *
     * @param exception 异常信息
     */
    public abstract void done(YIException exception);

    @Override
    protected void internalDone0(Void aVoid, YIException exception) {
        done(exception);
    }
}
