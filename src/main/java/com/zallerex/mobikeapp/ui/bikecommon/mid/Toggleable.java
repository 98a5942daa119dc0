/*
 * Reports whether something is currently enabled.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid;

public interface Toggleable {
    boolean isEnabled();
}
