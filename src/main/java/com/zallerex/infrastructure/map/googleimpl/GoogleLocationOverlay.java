/*
 * Ties a location and network watcher to a location provider, but both callbacks are empty, so
 * neither a new location nor its loss changes anything here.
 */
package com.zallerex.infrastructure.map.googleimpl;

import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.location.LocationProvider;
import com.zallerex.infrastructure.map.LocationNetworkWatcher;

public class GoogleLocationOverlay extends LocationNetworkWatcher {

    public GoogleLocationOverlay(LocationProvider locationProvider) {
        super(locationProvider);
    }

    @Override
    protected void onLocationAvailable(Location location) {

    }

    @Override
    protected void onLocationUnavailable() {

    }
}
