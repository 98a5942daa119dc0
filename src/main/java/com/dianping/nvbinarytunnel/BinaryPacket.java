/*
 * Outgoing unit for the encoder: a payload buffer plus a status byte that the encoder fills with
 * the protocol version.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtunnelkit.core.Copyable;

import java.nio.ByteBuffer;

public class BinaryPacket implements Copyable<BinaryPacket> {

    private byte status;

    private final byte type;

    private ByteBuffer header;

    private ByteBuffer payload;

    public BinaryPacket(ByteBuffer content){
        // The type is fixed at 2, so encodeFrame always builds a compact frame for these packets.
        type = 2;
        payload = content;
    }

    @Override
    public void copyFrom(BinaryPacket other) {
        // Only the payload reference is taken, so both packets share one buffer, and status stays
        // as it was.
        this.payload = other.payload;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public ByteBuffer getPayload() {
        return payload;
    }

    public byte getStatus() {
        return status;
    }

    public byte getType() {
        return type;
    }

    public ByteBuffer getHeader(){
        return header;
    }

    public static BinaryPacket wrap(ByteBuffer content){
        return new BinaryPacket(content);
    }
}
