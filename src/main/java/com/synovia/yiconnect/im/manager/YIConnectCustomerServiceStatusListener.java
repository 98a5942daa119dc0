/*
 * Listener for customer-service session events; every method receives the YIServiceInfoBean
 * describing the current service state.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.bean.YIServiceInfoBean;

public interface YIConnectCustomerServiceStatusListener {

    /**
     * 连上服务成功
     */
    void onConnectSuccessReceived(YIServiceInfoBean serviceStatusBean);

    /**
     * 需要评价
     */
    void onRequireComment(YIServiceInfoBean serviceStatusBean);

    /**
     * 连接关闭
     */
    void onConnectClosed(YIServiceInfoBean serviceStatusBean);

    /**
     * 服务状态变化
     */
    void onConnectServiceStatus(YIServiceInfoBean serviceStatusBean);
}
