package com.zallerex.mobikeapp.app;

import com.zallerex.mobikeapp.api.ApiHubHolder;
import com.zallerex.mobikeapp.data.LaunchConfig;
import com.zallerex.mobikeapp.locationrecorder.LocationRecorder;
import com.zallerex.mobikeapp.locationtrack.LocationTrackManager;

/**
 * The app's Application on the model base, as zallerexApp reads it; rides record their locations
 * with the order's track manager.
 */
public abstract class ZallerexApplication extends ModelApplication {

    @Override
    public LocationRecorder getLocationRecorder() {
        return LocationTrackManager.INSTANCE;
    }

    /**
     * The region of the launch config last received; null before one is known.
     */
    public String getRegionId() {
        LaunchConfig config = ApiHubHolder.getInstance().launchConfigApi.getValue();
        return config != null ? config.eRegionId : null;
    }
}
