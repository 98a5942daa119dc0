/*
 * Map status callback with an enabled setter. The nested Defaults ignores its MapListener argument
 * and returns 50.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid;

import com.zallerex.infrastructure.map.MidMapStatus;

public interface MapListener {
    void onFeatureChanged(MidMapStatus featureReset);

    void setEnabled(boolean isMapPreparing);

    // 默认值为50
    public final class Defaults {
        public static double getDefaultDistance(MapListener $this) {
            return 50;
        }
    }

}
