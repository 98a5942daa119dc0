/*
 * Callback invoked when an operation finds no network connection available.
 */
package com.zallerex.mobikeapp.common;

public interface NetworkCallback {
    void onNoNetwork();
}
