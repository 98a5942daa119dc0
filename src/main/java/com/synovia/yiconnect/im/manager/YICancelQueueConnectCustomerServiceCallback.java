/*
 * Callback for cancelling a queued customer-service connection, which reports only whether the
 * request failed.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.bean.YIServiceInfoBean;
import com.synovia.yiconnect.im.common.YIException;

public abstract class YICancelQueueConnectCustomerServiceCallback extends YICallback<YIServiceInfoBean> {
    public abstract void done(YIException exception);

    @Override
    protected void internalDone0(YIServiceInfoBean returnValue,
                                 YIException exception) {
        // The returned YIServiceInfoBean is discarded, so only the exception reaches done.
        done(exception);

    }
}
