/*
 * Supplies the current MapViewport of the visible map.
 */
package com.zallerex.mobikeapp.ui.bikecommon;

public interface ViewportProvider {
    MapViewport getViewport();
}
