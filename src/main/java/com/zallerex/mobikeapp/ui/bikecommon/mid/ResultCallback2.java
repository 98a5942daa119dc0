package com.zallerex.mobikeapp.ui.bikecommon.mid;

public interface ResultCallback2 {
    /**
     * Called once a result is ready, with the result as an untyped value.
     */
    void onResult(Object unit);
}
