/*
 * Callback for map status changes, with a setter for an enabled flag.
 */
package com.zallerex.mobikeapp.ui.bikecommon;

import com.zallerex.infrastructure.map.MidMapStatus;

public interface MapEventListener {
    void onFeatureChanged(MidMapStatus status);

    void setEnabled(boolean enabled);
}
