/*
 * A single-method interface, so Kotlin and Java 8 callers can pass a lambda.
 */
package com.zallerex.mobikeapp.bridge.callback;

/**
 * Receives a bridge call's outcome: a numeric result code, a message, and the payload as a JSON
 * string.
 */
public interface BridgeResultCallback {
    void onResult(int result, String resultMsg, String netData);
}
