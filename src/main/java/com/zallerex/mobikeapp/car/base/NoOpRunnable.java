/*
 * A Runnable whose run does nothing; only classes in this package can construct it.
 */
package com.zallerex.mobikeapp.car.base;

public final class NoOpRunnable implements Runnable {
    NoOpRunnable() {
    }

    public void run() {
    }
}
