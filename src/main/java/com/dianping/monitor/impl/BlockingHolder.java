/*
 * A one-shot handoff. The latch opens on the first put, after which take never waits; a later put
 * still replaces the value that take returns.
 */
package com.dianping.monitor.impl;

import java.util.concurrent.CountDownLatch;

/**
 * Hands one value from the thread that makes it to a thread that waits for it.
 */
class BlockingHolder<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T value;

    void put(T value) {
        this.value = value;
        latch.countDown();
    }

    /** Waits until a value is put, then returns it. */
    T take() throws InterruptedException {
        latch.await();
        return value;
    }
}
