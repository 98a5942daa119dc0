/*
 * Callback that hands implementers only the YIServiceInfoBean from a service request.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.bean.YIServiceInfoBean;
import com.synovia.yiconnect.im.common.YIException;

public abstract class YIServiceRequestCallback extends YICallback<YIServiceInfoBean> {
    public abstract void done(YIServiceInfoBean serviceInfoBean);

    @Override
    protected void internalDone0(YIServiceInfoBean returnValue, YIException exception) {
        // The exception argument is not passed on to done.
        done(returnValue);
    }
}
