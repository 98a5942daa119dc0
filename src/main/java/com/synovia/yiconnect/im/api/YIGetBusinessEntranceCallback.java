package com.synovia.yiconnect.im.api;

import com.synovia.yiconnect.im.bean.YIBusinessEntranceBean;
import com.synovia.yiconnect.im.common.YIException;
import com.synovia.yiconnect.im.manager.YICallback;

import java.util.ArrayList;

/**
 * Callback for getting the business entrances.
 */
public abstract class YIGetBusinessEntranceCallback extends YICallback<ArrayList<YIBusinessEntranceBean>> {
    /**
     * Done.
     *
     * @param yiBusinessEntranceBeans the business entrance list
     * @param e                       the error, if any
     */
    abstract public void done(ArrayList<YIBusinessEntranceBean> yiBusinessEntranceBeans, YIException e);

    /**
     * 内部回调
     *
     * @param t t 回调结果
     * @param e 异常信息
     */
    @Override
    protected void internalDone0(ArrayList<YIBusinessEntranceBean> t, YIException e) {
        // Passes the result and the error to done unchanged, so an implementation must check e
        // before it trusts the list, which may be null on failure.
        done(t, e);
    }

}
