/*
 * Turns TLS-level responses into BinaryResponse objects for the tunnel's connections. When the
 * owning BinaryTunnel is disabled, each response buffer is passed through unchanged. When it is
 * enabled, bytes go to a FrameDecoder kept per connection, which splits them per channel into
 * frames, and completed frames are drained into the output list. addConnection must run for a
 * connection before decode sees it, and removeConnection drops that connection's partial parse
 * state.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsResponse;
import com.dianping.nvtunnelkit.codec.Decoder;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class BinaryDecoder<C extends BinaryTunnelConnection> implements Decoder<C, TlsResponse, BinaryResponse> {

    private BinaryTunnel<C> tunnel;

    private int protocolVersion;

    /**
     * One FrameDecoder per connection, so partial frames from different connections never mix.
     */
    private Map<C, FrameDecoder> decoders = new HashMap<>();

    public BinaryDecoder(BinaryTunnel<C> tunnel) {
        this.tunnel = tunnel;
        protocolVersion = tunnel.getProtocolVersion();
    }

    @Override
    public void addConnection(C connection){
        decoders.put(connection, new FrameDecoder());
    }

    @Override
    public void removeConnection(C connection){
        decoders.remove(connection);
    }

    @Override
    public void decode(C conn, int channel, TlsResponse p, List<BinaryResponse> out) throws Exception {
        if(!tunnel.isEnabled()){
            BinaryResponse response = BinaryResponse.wrap(p.getBuffer());
            out.add(response);
            return;
        }
        FrameDecoder frameParser = decoders.get(conn);
        // For a connection that was never added or was already removed, its data is dropped
        // without output.
        if(frameParser == null){
            return;
        }
        frameParser.decode(p, channel);
        Queue<BinaryFrame> frames = frameParser.getFrames(channel);
        if (frames == null || frames.isEmpty()) {
            return;
        }
        while (true){
            BinaryFrame frame = frames.poll();
            if(frame == null){
                break;
            }
            // A heartbeat becomes a single zero byte so callers still see it; frames of any other
            // type are consumed without output.
            if (frame.type == 0){
                ByteBuffer buffer = ByteBuffer.allocate(1);
                buffer.put((byte)0);
                buffer.flip();
                BinaryResponse response = BinaryResponse.wrap(buffer);
                out.add(response);
            } else if (frame.type == 2) {
                BinaryResponse response = BinaryResponse.wrap(frame.payload);
                out.add(response);
            }
        }
    }

}
