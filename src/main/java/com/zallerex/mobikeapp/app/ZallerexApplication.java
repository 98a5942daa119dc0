/*
 * Holds the map caches for the process. configPool and adxPool are made with the application, and
 * the bike and e-bike icon caches are made on first request. Each getter hands back the same
 * object every time. getLocationRecorder and getRegionId read shared singletons rather than
 * fields.
 */
package com.zallerex.mobikeapp.app;

import com.zallerex.mobikeapp.api.ApiHubHolder;
import com.zallerex.mobikeapp.data.LaunchConfig;
import com.zallerex.mobikeapp.locationrecorder.LocationRecorder;
import com.zallerex.mobikeapp.locationtrack.LocationTrackManager;
import com.zallerex.modeladx.engine.BikeIconCache;
import com.zallerex.modeladx.engine.MapResourceCache;
import com.zallerex.modeladx.engine.MapResourceCache;
import com.zallerex.modeladx.engine.SpotResourceCache;

/**
 * The app's Application on the model base, as zallerexApp reads it; rides record their locations
 * with the order's track manager.
 */
public abstract class ZallerexApplication extends ModelApplication {

    private final MapResourceCache configPool = new MapResourceCache();

    /**
     * The map's configured resources (bike icons, parking areas) by placement code, as the last
     * fetch left them.
     */
    public MapResourceCache getConfigPool() {
        return configPool;
    }

    /**
     * Same object as getConfigPool, under a second name.
     */
    public MapResourceCache resourceHolder() {
        return configPool;
    }

    private final BikeIconCache adxPool = new BikeIconCache();

    /** The bikes' ad icons by operate type, as the last fetch left them. */
    public BikeIconCache getAdxPool() {
        return adxPool;
    }

    @Override
    public LocationRecorder getLocationRecorder() {
        return LocationTrackManager.INSTANCE;
    }

    /**
     * Bike resources use SpotResourceCache, while e-bike ones use MapResourceCache: the same type
     * as configPool, but a separate instance.
     */
    private SpotResourceCache bikeMapResources;

    private MapResourceCache ebikeMapResources;

    /**
     * The bike business's map icons (drop, pin, scan), keyed by spot code; made on first use.
     */
    public SpotResourceCache getBikeMapResources() {
        if (bikeMapResources == null) {
            bikeMapResources = new SpotResourceCache();
        }
        return bikeMapResources;
    }

    /**
     * The e-bike business's map icons and parking resources, keyed by spot code; made on first use.
     */
    public MapResourceCache getEbikeMapResources() {
        if (ebikeMapResources == null) {
            ebikeMapResources = new MapResourceCache();
        }
        return ebikeMapResources;
    }

    /**
     * The region of the launch config last received; null before one is known.
     */
    public String getRegionId() {
        // Reads the hub's current launch config, so ApiHubHolder must hold a hub by now; the
        // answer changes whenever a new config is stored.
        LaunchConfig config = ApiHubHolder.getInstance().launchConfigApi.getValue();
        // Null also when the config carries no eRegionId.
        return config != null ? config.eRegionId : null;
    }
}
