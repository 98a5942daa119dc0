/*
 * A one-method contract whose implementations may throw any Throwable, which callers must handle.
 */
package com.meituan.metrics.sampler.cpu;

/**
 * Reads the app's CPU usage, in percent.
 */
public interface CpuReader {
    double readCpuUsage() throws Throwable;
}
