package com.dianping.monitor.impl;

import com.dianping.monitor.Monitor;

/**
 * Forwards every Monitor call unchanged to the delegate given at construction; the delegate must
 * not be null.
 */
public class MonitorWrapper implements Monitor {
    private Monitor delegate;

    public MonitorWrapper(Monitor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void pv(long l, String s, int i, int i2, int i3, int i4, int i5, int i6) {
        delegate.pv(l, s, i, i2, i3, i4, i5, i6);
    }

    @Override
    public void pv3(long l, String s, int i, int i2, int i3, int i4, int i5, int i6, String s2) {
        delegate.pv3(l, s, i, i2, i3, i4, i5, i6, s2);
    }

    @Override
    public void pv3(long l, String s, int i, int i2, int i3, int i4, int i5, int i6, String s2, int i7) {
        delegate.pv3(l, s, i, i2, i3, i4, i5, i6, s2, i7);
    }

    @Override
    public void pv4(long l, String s, int i, int i2, int i3, int i4, int i5, int i6, String s2, String s3, int i7) {
        delegate.pv4(l, s, i, i2, i3, i4, i5, i6, s2, s3, i7);
    }

    @Override
    public void pv4(long l, String s, int i, int i2, int i3, int i4, int i5, int i6, String s2, String s3) {
        delegate.pv4(l, s, i, i2, i3, i4, i5, i6, s2, s3);
    }

    @Override
    public String getCommand(String commandType) {
        return delegate.getCommand(commandType);
    }
}
