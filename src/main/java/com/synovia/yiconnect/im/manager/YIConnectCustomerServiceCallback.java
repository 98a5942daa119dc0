/*
 * Callback for a customer-service connect request that forwards only the exception to done and
 * drops the returned bean.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.bean.YIServiceInfoBean;
import com.synovia.yiconnect.im.common.YIException;

public abstract class YIConnectCustomerServiceCallback extends YICallback<YIServiceInfoBean> {
    public abstract void done(YIException exception);

    @Override
    protected void internalDone0(YIServiceInfoBean returnValue,
                                 YIException exception) {
        // The YIServiceInfoBean result does not reach implementers.
        done(exception);
    }

}
