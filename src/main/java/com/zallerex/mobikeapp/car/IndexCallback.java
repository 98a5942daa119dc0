/*
 * Notifies a listener of a new integer index.
 */
package com.zallerex.mobikeapp.car;

public interface IndexCallback {
    void onIndexChanged(int i);
}
