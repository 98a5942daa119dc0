/*
 * Callback interface that hands one int result to its implementer.
 */
package com.meituan.crashreporter.interceptor;

public interface IntCallback {
    void onResult(int result);
}
