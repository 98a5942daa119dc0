/*
 * Listener for incoming messages, each delivered as a YINewsBean with an exception argument.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.bean.YINewsBean;
import com.synovia.yiconnect.im.common.YIException;

public interface YIMessageListener {

    void onMessageReceived(YINewsBean yiMessageBean, YIException e);

}
