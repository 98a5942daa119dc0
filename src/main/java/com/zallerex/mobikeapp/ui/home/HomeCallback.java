/*
 * Marker interface in the home package; it declares no methods.
 */
package com.zallerex.mobikeapp.ui.home;

public interface HomeCallback {
}
