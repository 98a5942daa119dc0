/*
 * Adds retries on send failure to BaseHandler: each failed send raises the task's retryCount and,
 * while it stays below 3, hands the task to the RetryDelegate. After that the failure goes to
 * BaseHandler.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.sdk.pike.packet.AckPacket;
import com.dianping.sdk.pike.packet.ResultPacket;
import com.dianping.sdk.pike.service.PushService;
import com.dianping.sdk.pike.service.SendTask;

public class RetryHandler<R extends ResultPacket> extends BaseHandler<R> {

    protected final RetryDelegate retryDelegate;

    public RetryHandler(PushService pushService, Class<R> cls, RetryDelegate retryDelegate) {
        // An empty action name and -65 mean neither is fixed, so ServerStatusHandler asks
        // getActionName and getErrorCode for each task.
        this(pushService, cls, "", -65, retryDelegate);
    }

    public RetryHandler(PushService pushService, Class<R> cls, String actionName, int errorCode, RetryDelegate retryDelegate) {
        super(pushService, cls, actionName, errorCode);
        if (retryDelegate == null) {
            throw new IllegalArgumentException("retryDelegate can not be null.");
        }
        this.retryDelegate = retryDelegate;
    }

    @Override
    public void onSendFailed(SendTask task, AckPacket ackPacket, SendException sendException) {
        // ServerStatusHandler raises the same counter for server failures, so both kinds count
        // toward one limit. Starting from 0: the first and second failures retry, and the third
        // reaches BaseHandler.
        if (++task.retryCount < 3) {
            if (retryDelegate != null) {
                retryDelegate.retry(task);
            }
        } else {
            super.onSendFailed(task, ackPacket, sendException);
        }
    }
}
