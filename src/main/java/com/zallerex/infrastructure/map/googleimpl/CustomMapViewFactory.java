/*
 * Builds a map view for a host's activity with the normal map type set.
 */
package com.zallerex.infrastructure.map.googleimpl;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.zallerex.android.app.LifecycleHost;

public final class CustomMapViewFactory {
    public static final CustomMapView create(LifecycleHost host) {
        return buildMapView(host);
    }

    private static final CustomMapView buildMapView(LifecycleHost host) {
        return new CustomMapView((Context) host.getActivity(), defaultOptions());
    }

    private static final GoogleMapOptions defaultOptions() {
        final GoogleMapOptions options = new GoogleMapOptions();
        // Only the map type is set; camera and UI options keep the library defaults.
        options.mapType(GoogleMap.MAP_TYPE_NORMAL);
        return options;
    }
}
