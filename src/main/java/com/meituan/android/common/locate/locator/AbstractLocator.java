/*
 * start and stop are final and synchronized, so onStart and onStop run under the locator's lock
 * and never overlap; subclasses supply only those two hooks.
 */
package com.meituan.android.common.locate.locator;

/**
 * A locator that can be started and stopped; onStart answers the kind of locating it started,
 * kept until it stops.
 */
public abstract class AbstractLocator {
    private boolean started;
    private int startResult;

    public final synchronized int start() {
        if (!started) {
            startResult = onStart();
            started = true;
        }
        return startResult;
    }

    /**
     * onStop is called only when started, so a stop without a start, or a second stop, does
     * nothing; the next start then calls onStart again.
     */
    public final synchronized void stop() {
        if (started) {
            started = false;
            onStop();
        }
    }

    public synchronized boolean isStarted() {
        return started;
    }

    protected abstract int onStart();

    protected abstract void onStop();
}
