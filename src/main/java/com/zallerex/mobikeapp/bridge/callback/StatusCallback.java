/*
 * Reports an integer status with an evaluateExpire flag and untyped data.
 */
package com.zallerex.mobikeapp.bridge.callback;

public interface StatusCallback {
    void onStatus(int status, boolean evaluateExpire, Object data);
}
