/*
 * Handles acks for tag bind and unbind requests with RetryHandler's retry on send failure. It
 * picks only the name and code from the packet's operation: 1 means bind with -20, and any other
 * value means unbind with -21.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.packet.SetTagsAckPacket;
import com.dianping.sdk.pike.packet.TagPacket;
import com.dianping.sdk.pike.service.PushService;
import com.dianping.sdk.pike.service.SendTask;

public class TagBindHandler extends RetryHandler<SetTagsAckPacket> {

    public TagBindHandler(PushService pushService, RetryDelegate retryDelegate) {
        super(pushService, SetTagsAckPacket.class, retryDelegate);
    }

    @Override
    protected String getActionName(SendTask task) {
        if (task.packet instanceof TagPacket) {
            if (((TagPacket) task.packet).operation == 1) {
                return "bind tag";
            } else {
                return "unbind tag";
            }
        } else {
            return super.getActionName(task);
        }
    }

    @Override
    protected int getErrorCode(SendTask task) {
        if (task.packet instanceof TagPacket) {
            if (((TagPacket) task.packet).operation == 1) {
                return -20;
            } else {
                return -21;
            }
        } else {
            // Packets that are not tag packets keep the parent's code, -65 when the default
            // constructor was used.
            return super.getErrorCode(task);
        }
    }
}
