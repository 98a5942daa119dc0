/*
 * Parses an ack's data into the result class and branches on its status. Success goes to onResult.
 * A failure status is retried through the delegate while the task's retry count stays below 3.
 * Anything else, including data that does not parse, goes to onError.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.nvtunnelkit.utils.StrUtils;
import com.dianping.sdk.pike.packet.AckPacket;
import com.dianping.sdk.pike.packet.ResultPacket;
import com.dianping.sdk.pike.service.PushService;
import com.dianping.sdk.pike.service.SendTask;
import com.dianping.sdk.pike.util.PacketUtils;

public class ServerStatusHandler<R extends ResultPacket> extends RetryHandler<R> {

    public ServerStatusHandler(PushService pushService, Class<R> cls, RetryDelegate retryDelegate) {
        super(pushService, cls, retryDelegate);
    }

    public ServerStatusHandler(PushService pushService, Class<R> cls, String actionName, int errorCode, RetryDelegate retryDelegate) {
        super(pushService, cls, actionName, errorCode, retryDelegate);
    }

    @Override
    public void onAck(SendTask task, AckPacket ackPacket) {
        R result = PacketUtils.parse(ackPacket.data, resultClass);

        // An empty name means the subclass picks it per task, for example join versus leave.
        String action = StrUtils.isEmpty(actionName) ? getActionName(task) : actionName;
        // -65 means no fixed error code was given, so it depends on the request.
        int errorCode = failureCode == -65 ? getErrorCode(task) : failureCode;

        if (result != null && result.isSuccess()) {
            onResult(task, result, action + " success.");
        } else if (result != null && result.isFailure() && task != null && ++task.retryCount < 3 && retryDelegate != null) {
            retryDelegate.retry(task);
        } else {
            onError(task, errorCode, action + " failed, reason: server status err.");
        }
    }
}
