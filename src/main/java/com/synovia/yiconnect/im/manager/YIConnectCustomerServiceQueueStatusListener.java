/*
 * Listener for queue status text, each delivered together with an exception argument.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.common.YIException;

public interface YIConnectCustomerServiceQueueStatusListener {
    void onQueueStatus(String status,YIException exception);

}
