/*
 * Keeps the location from the latest LocationEvent, null until the first one arrives, and returns
 * true from every callback.
 */
package com.sankuai.android.spawn.locate;

import com.meituan.android.common.locate.LocationEvent;

public class LocationReceiver implements LocationEvent.Listener {
    private android.location.Location location;

    @Override
    public boolean onLocationChanged(LocationEvent event) {
        location = event.location;
        return true;
    }

    public android.location.Location getLocation() {
        return location;
    }
}
