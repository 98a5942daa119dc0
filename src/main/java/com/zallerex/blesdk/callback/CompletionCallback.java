/*
 * Callback with a single no-argument method, onComplete, that carries no result.
 */
package com.zallerex.blesdk.callback;

public interface CompletionCallback {
    void onComplete();
}
