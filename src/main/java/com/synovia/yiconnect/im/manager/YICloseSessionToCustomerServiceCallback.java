/*
 * Callback for closing a customer-service session, which passes only the exception on to
 * implementers.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.bean.YIServiceInfoBean;
import com.synovia.yiconnect.im.common.YIException;

public abstract class YICloseSessionToCustomerServiceCallback extends YICallback<YIServiceInfoBean> {
    public abstract void done(YIException exception);

    @Override
    protected void internalDone0(YIServiceInfoBean returnValue, YIException exception) {
        // The service info value is dropped at this point.
        done(exception);
    }
}
