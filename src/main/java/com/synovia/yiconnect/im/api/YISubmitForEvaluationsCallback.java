/*
 * Turns the generic YICallback for a YIServiceInfoBean into one abstract done method. YIRequestion
 * passes it to ImApi.submitEvaluations.
 */
package com.synovia.yiconnect.im.api;

import com.synovia.yiconnect.im.bean.YIServiceInfoBean;
import com.synovia.yiconnect.im.common.YIException;
import com.synovia.yiconnect.im.manager.YICallback;

/**
 * 提交服务评价回调
 */
public abstract class YISubmitForEvaluationsCallback extends YICallback<YIServiceInfoBean> {
    abstract public void done(YIServiceInfoBean yiServiceInfoBean, YIException e);

    /**
     * Passes the bean and the error straight to done, with no null check or filtering.
     */
    @Override
    protected void internalDone0(YIServiceInfoBean yiServiceInfoBean, YIException e) {

        done(yiServiceInfoBean,e);

    }
}
