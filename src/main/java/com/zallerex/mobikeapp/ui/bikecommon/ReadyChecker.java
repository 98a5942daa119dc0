/*
 * Single-method check that returns whether something is ready.
 */
package com.zallerex.mobikeapp.ui.bikecommon;

public interface ReadyChecker {
    boolean isReady();
}
