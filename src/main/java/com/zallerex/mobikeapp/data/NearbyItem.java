/*
 * Lets unrelated types be handled alike by exposing a Location through one method.
 */
package com.zallerex.mobikeapp.data;

import com.zallerex.infrastructure.location.Location;

public interface NearbyItem {
    public Location getLocation();
}
