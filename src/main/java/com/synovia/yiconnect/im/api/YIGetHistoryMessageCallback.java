/*
 * Turns the generic YICallback for a list of YINewsBean into one abstract done method.
 * YIRequestion passes it to ImApi.getHistoryMessages.
 */
package com.synovia.yiconnect.im.api;

import com.synovia.yiconnect.im.bean.YINewsBean;
import com.synovia.yiconnect.im.common.YIException;
import com.synovia.yiconnect.im.manager.YICallback;

import java.util.List;

/**
 * Callback for get history messages
 */
public abstract class YIGetHistoryMessageCallback extends YICallback<List<YINewsBean>> {
    abstract public void done(List<YINewsBean> n, YIException e);

    /**
     * Forwards the list and the error unchanged, without checking either for null.
     */
    @Override
    protected void internalDone0(List<YINewsBean> yiNewsBeens, YIException e) {
        done(yiNewsBeens,e);
    }

}
