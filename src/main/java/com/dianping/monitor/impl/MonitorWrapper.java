/*
 * Forwards each Monitor call unchanged to the delegate given at construction and returns its
 * result, adding no behavior of its own.
 */
package com.dianping.monitor.impl;

import com.dianping.monitor.Monitor;

public class MonitorWrapper implements Monitor {
    /**
     * Must be non-null: every method dereferences it without a check, so a null delegate throws
     * NullPointerException on the first call.
     */
    private Monitor delegate;

    /**
     * The class has no setter, so the delegate stays fixed for the wrapper's lifetime.
     */
    public MonitorWrapper(Monitor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void pv(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime) {
        delegate.pv(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime);
    }

    @Override
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip) {
        delegate.pv3(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip);
    }

    /**
     * Same as the nine-argument pv3 with mode added; all arguments pass through in the same order.
     */
    @Override
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, int mode) {
        delegate.pv3(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, mode);
    }

    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend, int mode) {
        delegate.pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extend, mode);
    }

    /**
     * Goes to the delegate's pv4 overload without mode; no default mode is filled in here.
     */
    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend) {
        delegate.pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extend);
    }

    @Override
    public String getCommand(String commandType) {
        // Returns the delegate's value as is, including null.
        return delegate.getCommand(commandType);
    }
}
