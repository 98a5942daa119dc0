/*
 * Implements LocationService on top of the location stream from LocationServices. Synchronous
 * getters read the stream's current value and convert it, returning null or an empty string while
 * there is none, except getMapImplementation, which throws. Each BDLocationListener gets its own
 * subscription to the stream, stored in listenerSubscriptions so that unregistering can dispose
 * it. Reverse geocoding uses a one-shot GeoCoder per request.
 */
package com.zallerex.mobikeapp.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.map.Location;
import com.baidu.middleware.map.LocationSource;
import com.baidu.middleware.search.GeoCoder;
import com.baidu.middleware.search.OnGetGeocodeResultListener;
import com.baidu.middleware.search.ReGeoCodeResult;
import com.baidu.middleware.search.ReGeocodeOption;
import com.baidu.middleware.util.CoordType;
import com.zallerex.infrastructure.location.LocationServices;
import com.zallerex.infrastructure.map.ImplementationType;
import com.zallerex.infrastructure.map.MidMapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@Deprecated
public class LocationProviderImpl implements LocationService {
    private HashMap<BDLocationListener, io.reactivex.disposables.Disposable> listenerSubscriptions = new HashMap<>();
    private final Set<LocationSource.OnLocationChangedListener> locationChangedListeners = new HashSet<>();

    @Override
    public Location getLocation() {
        return convertLocation((com.zallerex.infrastructure.location.Location) LocationServices.getLocationProvider().getLocationStream().getValue());
    }

    /**
     * Returns null for null input. Accuracy, direction and speed are copied only when set, and
     * intValue truncates direction to an int. The coordinate type is mapped by enum name, so
     * CoordType.valueOf throws IllegalArgumentException if it has no constant of that name.
     */
    @Deprecated
    public static Location convertLocation(com.zallerex.infrastructure.location.Location location) {
        if (location == null) {
            return null;
        }

        Location.Builder builder = new Location.Builder();
        if (location.accuracy != null) {
            builder.accuracy(location.accuracy.floatValue());
        }

        builder.latitude(location.latitude);
        builder.longitude(location.longitude);
        builder.coordType(CoordType.valueOf(location.coordinateType.name()));

        if(location.direction != null) {
            builder.direction(location.direction.intValue());
        }

        if(location.speed != null) {
            builder.speed(location.speed.floatValue());
        }

        // The address is country and city joined by a space, so country "A" and city "B" give "A
        // B". String.format writes a null part as the text null.
        builder.address(String.format("%s %s", location.countryName, location.cityName));

        return builder.build();
    }

    @Override
    public boolean isLocating() {
        // True exactly when the stream currently holds a value.
        return getLocation() != null;
    }

    @Override
    public String getCityName() {
        // Returns the current city code held by ApiManager, not a name derived from the location.
        return com.zallerex.mobikeapp.api.ApiManager.getInstance().getCurrentCityCode();
    }

    @Override
    public LatLng getLastLatLng() {
        com.zallerex.infrastructure.location.Location location = (com.zallerex.infrastructure.location.Location) LocationServices.getLocationProvider().getLocationStream().getValue();
        if (location == null) {
            timber.log.Timber.d("location not get yet");
            return null;
        }

        return new LatLng(location.latitude, location.longitude);
    }

    @Override
    public String getAddressText() {
        if (LocationServices.getLocationProvider().getLocationStream().getValue() == null) {
            return "";
        }

        // Region naming is left to the map implementation chosen for the current location, and the
        // null check above keeps getMapImplementation from throwing.
        return getMapImplementation().getRegionName((com.zallerex.infrastructure.location.Location) LocationServices.getLocationProvider().getLocationStream().getValue());
    }

    /**
     * Throws IllegalStateException while no location exists. Otherwise it picks the implementation
     * type from the location and from whether Google Play services are available, then creates a
     * mapper for that type.
     */
    public static MidMapper getMapImplementation() {
        com.zallerex.infrastructure.location.Location location = (com.zallerex.infrastructure.location.Location) LocationServices.getLocationProvider().getLocationStream().getValue();
        if (location == null) {
            throw new IllegalStateException("cannot get current location");
        }
        return MidMapper.create(ImplementationType.fromLocationAndGooglePlayServiceAvailability(location));
    }

    @Override
    public void reverseGeocode(LatLng latLng, final OnGetGeocodeResultListener listener) {
        // A fresh GeoCoder is made for each request and destroyed only after its result has been
        // passed to the caller's listener.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeocodeResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReGeoCodeResult result) {
                listener.onGetReverseGeoCodeResult(result);
                geoCoder.destroy();
            }
        });

        ReGeocodeOption option = new ReGeocodeOption();
        option.location(latLng);
        geoCoder.reverseGeoCode(option);
    }

    @Override
    public void registerBaiduListener(final BDLocationListener listener) {
        // The subscription is keyed by the listener so that unregisterBaiduListener can find and
        // dispose it. Each emitted location is copied into a new BDLocation carrying only
        // latitude, longitude and the coordinate-type name.
        listenerSubscriptions.put(listener,
                LocationServices.getLocationProvider().getLocationStream().subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dispatch((com.zallerex.infrastructure.location.Location) o);
                    }

                    public void dispatch(com.zallerex.infrastructure.location.Location location) {
                        BDLocation baiduLocation = new BDLocation();
                        baiduLocation.setLatitude(location.latitude);
                        baiduLocation.setLongitude(location.longitude);
                        baiduLocation.setCoorType(location.coordinateType.name());
                        listener.onReceiveLocation(baiduLocation);
                    }
                }));
    }

    @Override
    public void unregisterBaiduListener(final BDLocationListener listener) {
        // Removing the entry first means a second unregister, or one for an unknown listener,
        // finds nothing and returns.
        io.reactivex.disposables.Disposable subscription = listenerSubscriptions.remove(listener);
        if (subscription == null) {
            return;
        }
        subscription.dispose();
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // A HashSet ignores a listener that is already present, so activating twice and then
        // deactivating once leaves it removed.
        this.locationChangedListeners.add(listener);
    }

    @Override
    public void deactivate(LocationSource.OnLocationChangedListener listener) {
        this.locationChangedListeners.remove(listener);
    }

    @Override
    public LatLng toMapCoordinate(LatLng baiduLatLng) {
        // Shifts both axes by 2.0 degrees, and fromMapCoordinate adds them back, so the two are
        // inverses: 39.9, 116.4 becomes 37.9, 114.4 and back again.
        return new LatLng(baiduLatLng.latitude - 2.0, baiduLatLng.longitude - 2.0);
    }

    @Override
    public LatLng fromMapCoordinate(LatLng mapLatLng) {
        return new LatLng(mapLatLng.latitude + 2.0, mapLatLng.longitude + 2.0);
    }

    @Override
    public void destroy() {

    }
}
