/*
 * A binary tunnel connection that routes its socket's connect, connect-failure and error-code
 * callbacks to its own handlers. It also computes a load score for comparing connections. The
 * score combines write and read queue sizes, RTT and the pending count, each passed through atan
 * so that large values level off. The queues and the counter are private and are read only through
 * protected getters.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvbinarytunnel.BinaryConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.core.BoundedQueue;
import com.dianping.nvtunnelkit.kit.TunnelSocket;
import com.dianping.nvtunnelkit.logger.LogTag;

import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseConnection extends BinaryConnection {

    private static final String LOG = LogTag.of("TN2BaseConnection");

    private double score;

    private final AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Both queues are built with the argument 10, and in this class only their sizes are used, to
     * feed the score.
     */
    private final BoundedQueue readQueue = new BoundedQueue(10);
    private final BoundedQueue writeQueue = new BoundedQueue(10);

    public BaseConnection(ConnectionConfig connectionConfig, SocketAddress address, TunnelSocket channel) {
        super(connectionConfig, address, channel);

        // The callback is registered in the constructor so socket events reach this connection's
        // handlers from the start. getConnectionConfig lets the socket read this connection's
        // configuration.
        channel.setCallback(new TunnelSocket.Callback() {
            @Override
            public void onConnected() {
                BaseConnection.this.handleConnected();
            }

            @Override
            public void onConnectFailed(Throwable connectException) {
                BaseConnection.this.handleConnectFailed(connectException);
            }

            @Override
            public void onErrorCode(int errorCode) {
                BaseConnection.this.handleErrorCode(errorCode);
            }

            @Override
            public ConnectionConfig getConnectionConfig() {
                return BaseConnection.this.getConnectionConfig();
            }
        });
    }

    protected int getPendingCount() {
        return pendingCount.get();
    }

    protected int getWriteQueueSize() {
        return writeQueue.size();
    }

    protected int getReadQueueSize() {
        return readQueue.size();
    }

    /**
     * Weighted score from four configured weights; negative RTT falls back to 1.0.
     */
    @Override
    public double computeScore() {
        ConnectionConfig config = getConnectionConfig();
        int[] weights = config.getScoreWeights();
        // Exactly four weights are required. A null array or any other length skips the formula
        // and returns 1.0 without updating score.
        if (weights != null && weights.length == 4) {
            // The write queue term adds to the score, while the RTT, read queue and pending terms
            // subtract from it. With weights {1,1,1,1}, write size 1 and every other input 0, the
            // score is atan(1), about 0.785. A negative RTT is treated as 1.0.
            score = (weights[0] * Math.atan(getWriteQueueSize())) - (weights[1] * Math.atan(getRtt() >= 0 ? getRtt() : 1.0)) - (weights[2] * Math.atan(getReadQueueSize())) - (weights[3] * Math.atan(getPendingCount()));
            return score;
        }
        return 1.0;
    }


}
