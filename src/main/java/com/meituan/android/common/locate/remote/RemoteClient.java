/*
 * Implementations do the transport; callers pass a finished byte body and get true only when the
 * server accepted it, or else an exception.
 */
package com.meituan.android.common.locate.remote;

/**
 * A channel the host app lends the location SDK to send its logs with (the host's own network
 * stack). Each upload answers whether the server took the bytes.
 */
public interface RemoteClient {
    boolean uploadLocateLog(byte[] body) throws Exception;

    boolean uploadBleLog(byte[] body) throws Exception;
}
