/*
 * Wraps a TlsTunnel through ProxyTunnel and adds binary framing on top of it. It owns two switches
 * read by its codecs. The enabled flag decides whether BinaryEncoder and BinaryDecoder frame and
 * parse data or pass buffers through. protocolVersion is written into each outgoing frame's status
 * byte. Every connection the tunnel creates gets a back reference to it.
 */
package com.dianping.nvbinarytunnel;

import android.content.Context;

import com.dianping.nvtlstunnel.TlsRequest;
import com.dianping.nvtlstunnel.TlsResponse;
import com.dianping.nvtlstunnel.TlsTunnel;
import com.dianping.nvtunnelkit.codec.Decoder;
import com.dianping.nvtunnelkit.codec.Encoder;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.kit.ProxyTunnel;
import com.dianping.nvtunnelkit.kit.TunnelCallback;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.kit.TunnelConnection;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

public class BinaryTunnel<C extends BinaryTunnelConnection> extends ProxyTunnel {

    public static String TAG = com.dianping.nvtunnelkit.logger.LogTag.format("BinaryTunnel");

    /**
     * False until setEnabled(true) is called, so by default data crosses the tunnel unframed.
     */
    private boolean enabled;

    private int protocolVersion;

    public BinaryTunnel(Context p, TunnelConfig config, TunnelCallback callback){
        super();
        init(
                new TlsTunnel(p, config, callback),
                new ProxyTunnel.Converter<TlsRequest, BinaryPacket>() {
                    final ByteBuffer buffer = ByteBuffer.allocate(1);
                    @Override
                    public TlsRequest convert(BinaryPacket packet) {
                        return TlsRequest.wrap(buffer);
                    }
                }
        );
    }

    public void setEnabled(boolean enable){
        enabled = enable;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void setProtocolVersion(int version){
        protocolVersion = version;
    }

    public int getProtocolVersion(){
        return protocolVersion;
    }


    /**
     * Each codec keeps this tunnel and asks it on every call whether framing is on.
     */
    @Override
    public Decoder<C, TlsResponse, BinaryResponse> createDecoder() {
        return new BinaryDecoder(this);
    }

    @Override
    public Encoder<C, BinaryPacket, TlsRequest> createEncoder() {
        return new BinaryEncoder(this);
    }


    public C createConnection(ConnectionConfig config, SocketAddress serverAddr){
        // The base tunnel must produce BinaryTunnelConnection instances here, because any other
        // type fails this cast.
        BinaryTunnelConnection proxy = (BinaryTunnelConnection) super.createTunnelConnection(config, serverAddr);
        proxy.setTunnel(this);
        return (C)proxy;
    }

    /**
     * Both connection factories route through createConnection, so no connection misses setTunnel.
     */
    @Override
    public TunnelConnection createTunnelConnection(ConnectionConfig config, SocketAddress serverAddr) {
        return createConnection(config, serverAddr);
    }

    @Override
    public com.dianping.nvtunnelkit.conn.BaseConnection createBaseConnection(ConnectionConfig config, SocketAddress serverAddr) {
        return createConnection(config, serverAddr);
    }



}
