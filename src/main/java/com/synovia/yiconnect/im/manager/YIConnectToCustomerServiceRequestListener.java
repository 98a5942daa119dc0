/*
 * Listener notified of a customer-service connect request, given the request's
 * YICustomerServiceConfig.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.bean.YICustomerServiceConfig;

public interface YIConnectToCustomerServiceRequestListener {
    void onConnectToCustomerServiceRequest(YICustomerServiceConfig json);


}
