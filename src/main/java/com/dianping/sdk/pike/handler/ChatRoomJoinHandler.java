/*
 * Handles acks for room join and leave requests, using the server-status and retry logic of its
 * parent, and picks the log name and failure code from the packet. Join maps to -70 and leave to
 * -71, the same codes ChatRoomClient reports for its own join and leave failures. Other packets
 * fall back to the parent's choices.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.packet.RoomJoinPacket;
import com.dianping.sdk.pike.packet.RoomOperationAckPacket;
import com.dianping.sdk.pike.service.PushService;
import com.dianping.sdk.pike.service.SendTask;

public class ChatRoomJoinHandler extends ServerStatusHandler<RoomOperationAckPacket> {

    public ChatRoomJoinHandler(PushService pushService, RetryDelegate retryDelegate) {
        super(pushService, RoomOperationAckPacket.class, retryDelegate);
    }

    @Override
    protected String getActionName(SendTask task) {
        if (task.packet instanceof RoomJoinPacket) {
            if (((RoomJoinPacket) task.packet).isJoin()) {
                return "chatroom join";
            } else {
                return "chatroom leave";
            }
        } else {
            return super.getActionName(task);
        }
    }

    @Override
    protected int getErrorCode(SendTask task) {
        if (task.packet instanceof RoomJoinPacket) {
            if (((RoomJoinPacket) task.packet).isJoin()) {
                return -70;
            } else {
                return -71;
            }
        } else {
            return super.getErrorCode(task);
        }
    }
}
