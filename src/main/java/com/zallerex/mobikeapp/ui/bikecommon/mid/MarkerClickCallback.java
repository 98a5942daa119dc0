/*
 * Callback interface through which a tapped map marker's data is handed on, untyped.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid;

public interface MarkerClickCallback {
    /**
     * Called with the data of the tapped marker, as an untyped value.
     */
    void onResult(Object markerData);
}
