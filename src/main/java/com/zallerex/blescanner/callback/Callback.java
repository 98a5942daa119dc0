/*
 * One-method listener that a scan calls for each result it produces.
 */
package com.zallerex.blescanner.callback;

/**
 * Told of each thing a scan finds.
 */
public interface Callback<T> {

    void onFound(T result);
}
