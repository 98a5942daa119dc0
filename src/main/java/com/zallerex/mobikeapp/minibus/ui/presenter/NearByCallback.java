/*
 * Hands a loaded page of bus flights back to its listener.
 */
package com.zallerex.mobikeapp.minibus.ui.presenter;

import com.zallerex.mobikeapp.minibus.data.MiniBusNearBy;

public interface NearByCallback {
    void onNearByLoaded(MiniBusNearBy miniBusNearBy);
}
