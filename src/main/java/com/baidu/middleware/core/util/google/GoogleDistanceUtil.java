/*
 * Satisfies IDistanceUtil for Google LatLng points without computing anything, so callers get zero
 * for any pair of points, including identical or null ones.
 */
package com.baidu.middleware.core.util.google;

import com.baidu.middleware.core.adapter.util.IDistanceUtil;
import com.google.android.gms.maps.model.LatLng;

public class GoogleDistanceUtil implements IDistanceUtil<LatLng> {
    @Override
    public double getDistance(LatLng latLng1, LatLng latLng2) {
        // Not computed for Google maps; always 0.
        return 0;
    }
}
