/*
 * TLS connection that also holds the BinaryTunnel that created it, set by
 * BinaryTunnel.createConnection right after construction.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.kit.TunnelKit;

import java.net.SocketAddress;

public class BinaryTunnelConnection extends TlsConnection {
    /**
     * Volatile, so a reference set on one thread is visible to others.
     */
    private volatile  BinaryTunnel tunnel;

    public BinaryTunnelConnection(ConnectionConfig config, SocketAddress address, TunnelKit kit) {
        super(config, address, kit);
    }

    void setTunnel(BinaryTunnel t){
        tunnel = t;
    }
}
