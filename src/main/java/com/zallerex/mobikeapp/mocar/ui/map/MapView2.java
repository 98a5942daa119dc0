/*
 * Contract for a map view that applies a MidMapStatus and shows or hides its markers.
 */
package com.zallerex.mobikeapp.mocar.ui.map;

import com.zallerex.infrastructure.map.MidMapStatus;

public interface MapView2 {

    void setMarker(MidMapStatus status);

    void setMarkersVisible(boolean visible);
}
