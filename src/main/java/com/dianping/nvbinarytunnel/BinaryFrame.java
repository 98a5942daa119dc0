/*
 * One decoded frame: type, flags byte, declared payload length and payload buffer.
 */
package com.dianping.nvbinarytunnel;

import java.nio.ByteBuffer;

public class BinaryFrame {

    public byte type;
    public byte flags;
    public int length;
    public ByteBuffer payload;
}
