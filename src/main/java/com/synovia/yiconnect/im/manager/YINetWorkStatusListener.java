/*
 * Listener with separate connected and disconnected calls, each given an integer network type.
 */
package com.synovia.yiconnect.im.manager;

public interface YINetWorkStatusListener {
    void  onNetWorkConnected(int netType);
    void  onNetWorkDisConnected(int netType);
}
