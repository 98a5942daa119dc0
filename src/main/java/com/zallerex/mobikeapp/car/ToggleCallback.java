/*
 * Signals paired start and stop events with no arguments.
 */
package com.zallerex.mobikeapp.car;

public interface ToggleCallback {

    void onStart();

    void onStop();

}
