/*
 * Turns the generic YICallback for a YILeaveMessageBean into one abstract done method.
 * YIRequestion passes it to ImApi.submitLeaveMessage.
 */
package com.synovia.yiconnect.im.api;

import com.synovia.yiconnect.im.bean.YILeaveMessageBean;
import com.synovia.yiconnect.im.common.YIException;
import com.synovia.yiconnect.im.manager.YICallback;

/**
 * 提交离线信息回调
 */
public abstract class YISubmitForLeaveMessageCallback extends YICallback<YILeaveMessageBean> {
    abstract public void done(YILeaveMessageBean yiLeaveMessageBean, YIException e);

    /**
     * Hands the bean and the error to done as received, so either may be null.
     */
    @Override
    protected void internalDone0(YILeaveMessageBean yiLeaveMessageBean, YIException e) {

        done(yiLeaveMessageBean,e);

    }
}
