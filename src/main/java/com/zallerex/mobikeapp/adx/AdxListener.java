/*
 * Callback contract with a single onReady notification for implementers.
 */
package com.zallerex.mobikeapp.adx;

public interface AdxListener {
    void onReady();
}
