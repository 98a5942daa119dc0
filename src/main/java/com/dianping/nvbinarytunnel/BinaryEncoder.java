/*
 * Turns outgoing BinaryPacket objects into TLS requests. With the tunnel disabled, the packet
 * payload is sent as is. When it is enabled, the tunnel's protocol version is stamped into the
 * packet's status byte and encodeFrame builds a frame chosen by packet type: a one-byte heartbeat,
 * a message frame with a header, or a compact frame. Message and compact frames are laid out as
 * type byte, status byte, optional header, a variable-length payload size from VariableLength,
 * then the payload. FrameDecoder reads that status byte back as the frame's flags.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsRequest;
import com.dianping.nvtunnelkit.codec.Encoder;

import java.nio.ByteBuffer;

public class BinaryEncoder<C extends BinaryTunnelConnection> implements Encoder<C, BinaryPacket, TlsRequest> {

    private static final ByteBuffer EMPTY_BUFFER = ByteBuffer.allocate(1);

    private BinaryTunnel<C> tunnel;



    public BinaryEncoder(BinaryTunnel<C> tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void addConnection(C connection) {

    }

    @Override
    public void removeConnection(C connection) {

    }

    @Override
    public TlsRequest encode(C c, BinaryPacket binaryPacket) throws Exception {
        if(!tunnel.isEnabled()){
            return TlsRequest.wrap(binaryPacket.getPayload());
        }
        // The version is read on every call, so a version change on the tunnel applies to the next
        // packet.
        binaryPacket.setStatus((byte) tunnel.getProtocolVersion());
        final ByteBuffer packetBuffer = encodeFrame(binaryPacket);
        return TlsRequest.wrap(packetBuffer);
    }

    /**
     * Types without an encoder here, and unknown types, yield the shared EMPTY_BUFFER.
     */
    public static ByteBuffer encodeFrame(BinaryPacket packet) {
        switch (packet.getType()) {
            case -1:
                return encodeReserved(packet);
            case 0:
                return encodeHeartbeat(packet);
            case 1:
                return encodeMessage(packet);
            case 3:
                return encodeReserved3(packet);
            case 2:
                return encodeCompact(packet);
            case 5:
                return encodeReserved5(packet);
            case 4:
                return encodeReserved4(packet);
            default:
                return EMPTY_BUFFER;
        }
    }

    private static ByteBuffer encodeHeartbeat(BinaryPacket packet) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(1);

        byteBuffer.put((byte) 0);

        byteBuffer.flip();
        return byteBuffer;
    }

    private static ByteBuffer encodeMessage(BinaryPacket packet) {
        // Sizes come from the backing arrays, so each buffer is expected to span its whole array
        // from position zero.
        int headerSize = packet.getHeader().array().length;
        int payloadSize = packet.getPayload().array().length;
        byte[] buff = new byte[4];
        int lenSize = VariableLength.encodeVariableLength(buff, payloadSize);
        // A payload above 268435455 bytes does not fit the four-byte length field.
        if (lenSize == -1)
            return EMPTY_BUFFER;

        ByteBuffer byteBuffer = ByteBuffer.allocate(2 + headerSize + lenSize + payloadSize);

        byteBuffer.put((byte) 1);

        byteBuffer.put(packet.getStatus());

        byteBuffer.put(packet.getHeader());

        byteBuffer.put(buff, 0, lenSize);

        byteBuffer.put(packet.getPayload());

        // The flip lets the returned buffer read from the type byte up to the end of the payload.
        byteBuffer.flip();
        return byteBuffer;
    }

    private static ByteBuffer encodeCompact(BinaryPacket packet) {
        int payloadSize = packet.getPayload().array().length;
        byte[] buff = new byte[4];
        int lenSize = VariableLength.encodeVariableLength(buff, payloadSize);
        if (lenSize == -1)
            return EMPTY_BUFFER;

        // Example: a 150-byte payload needs a two-byte length (0x96 0x01), so the buffer holds 2 +
        // 2 + 150 = 154 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(2 + lenSize + payloadSize);

        byteBuffer.put((byte) 2);

        byteBuffer.put(packet.getStatus());

        byteBuffer.put(buff, 0, lenSize);

        byteBuffer.put(packet.getPayload());

        byteBuffer.flip();
        return byteBuffer;
    }

    private static ByteBuffer encodeReserved3(BinaryPacket packet) {
        return EMPTY_BUFFER;
    }

    private static ByteBuffer encodeReserved5(BinaryPacket packet) {
        return EMPTY_BUFFER;
    }

    private static ByteBuffer encodeReserved4(BinaryPacket packet) {
        return EMPTY_BUFFER;
    }

    private static ByteBuffer encodeReserved(BinaryPacket packet) {
        return EMPTY_BUFFER;
    }
}
