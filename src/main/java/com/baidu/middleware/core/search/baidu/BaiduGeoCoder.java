/*
 * Adapts the map SDK's reverse geocoder to the middleware IGeoCoder interface. reverseGeoCode
 * converts a middleware coordinate into the SDK's coordinate type, registers a callback on the
 * shared SDK GeoCoder and starts the request. That callback rebuilds the SDK answer as a
 * middleware ReGeoCodeResult and hands it to the listener stored by setOnGetGeoCodeResultListener.
 * The SDK object is created by the constructor and released by destroy, so requests belong between
 * those calls; results arrive later, and the returned boolean only says whether a request was
 * sent.
 */
package com.baidu.middleware.core.search.baidu;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.adapter.search.IGeoCoder;
import com.baidu.middleware.core.util.HttpStateUtil;
import com.baidu.middleware.core.util.WLog;
import com.baidu.middleware.core.util.baidu.BaiduLatLngUtil;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.search.ERRORNO;
import com.baidu.middleware.search.OnGetGeocodeResultListener;
import com.baidu.middleware.search.ReGeoCodeResult;
import com.baidu.middleware.search.ReGeocodeOption;

import java.util.List;

public class BaiduGeoCoder implements IGeoCoder {

    private static final String TAG = "BaiduGeoCoder";

    private GeoCoder mServer;
    /**
     * Read when each SDK answer arrives, not when the request starts, so it can be set after
     * reverseGeoCode; while null, answers are logged and dropped.
     */
    private OnGetGeocodeResultListener mListener;

    public BaiduGeoCoder() {
        newInstance();
    }

    /**
     * Always builds and stores a fresh SDK geocoder, whether or not one is already held.
     */
    public void newInstance() {
        mServer = GeoCoder.newInstance();
    }

    /**
     * A null option or coordinate throws IllegalArgumentException before any SDK call; a failed
     * conversion returns false and sends nothing; otherwise returns true once the request is
     * handed to the SDK.
     */
    public boolean reverseGeoCode(ReGeocodeOption option) {
        if (option == null) {
            throw new IllegalArgumentException("option can not be null");
        }

        LatLng latLng = option.getLatLng();
        if (latLng == null) {
            throw new IllegalArgumentException("latLng can not be null");
        }

        com.baidu.mapapi.model.LatLng ll = BaiduLatLngUtil.transToBaidu(latLng);
        if (ll == null) {
            WLog.d(TAG, "conversion coordinates failed");
            return false;
        }

        // Registered on every call, just before the request; forward geocoding answers are
        // ignored.
        mServer.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (mListener == null) {
                    WLog.d(TAG, "OnGetPoiSearchResultListener is null");
                    return;
                }

                final com.baidu.middleware.search.ReGeoCodeResult midWareReGeoCodeResult =
                    new ReGeoCodeResult(ERRORNO.NO_ERROR);

                // A null SDK answer is still reported, as an empty result that keeps NO_ERROR.
                if (result == null) {
                    mListener.onGetReverseGeoCodeResult(midWareReGeoCodeResult);
                    return;
                }

                // Any other SDK code is handed with the result to HttpStateUtil.transMapSDKState,
                // and the listener gets it with no address data.
                if (SearchResult.ERRORNO.NO_ERROR != result.error) {
                    WLog.d(TAG, String.valueOf(result.error));
                    HttpStateUtil.transMapSDKState(result.error, midWareReGeoCodeResult);
                    mListener.onGetReverseGeoCodeResult(midWareReGeoCodeResult);
                    return;
                }

                ReGeoCodeResult.AddressComponent addressComponent = new ReGeoCodeResult.AddressComponent();

                ReverseGeoCodeResult.AddressComponent resultComponent = result.getAddressDetail();

                addressComponent.countryName = resultComponent.countryName;
                // Concatenation stores the SDK country code as text, so a code of 86 becomes "86".
                addressComponent.countryCode = resultComponent.countryCode + "";
                addressComponent.province = resultComponent.province;
                addressComponent.city = resultComponent.city;
                addressComponent.street = resultComponent.street;

                midWareReGeoCodeResult.setOrigin(result);
                midWareReGeoCodeResult.setAddressDetail(addressComponent);
                midWareReGeoCodeResult.setAddress(result.getAddress());
                midWareReGeoCodeResult.setBusinessCircle(result.getBusinessCircle());
                midWareReGeoCodeResult.setCitycode(result.getCityCode());
                midWareReGeoCodeResult.setAdCode(result.getAdcode());

                // Location and its MidInitializer coordinate type are set together, only when the
                // SDK gives a location and converting it back succeeds.
                if (result.getLocation() != null) {
                    LatLng location = BaiduLatLngUtil.transFromBaidu(result.getLocation());
                    if (location == null) {
                        WLog.d(TAG, "conversion coordinates failed");
                    } else {
                        midWareReGeoCodeResult.setLocation(location);
                        midWareReGeoCodeResult.setCoordType(MidInitializer.getCoordType());
                    }
                }

                // Only the first nearby POI is copied, and only its name, address and city; an
                // empty list or a null first entry leaves the POI unset.
                List<PoiInfo> pois = result.getPoiList();
                if (pois != null && pois.size() > 0) {
                    PoiInfo poi = pois.get(0);
                    if (poi != null) {
                        com.baidu.middleware.search.PoiInfo info = new com.baidu.middleware.search.PoiInfo();
                        info.setName(poi.name);
                        info.setAddress(poi.address);
                        info.setCity(poi.city);
                        midWareReGeoCodeResult.setPoiInfo(info);
                    }
                }

                mListener.onGetReverseGeoCodeResult(midWareReGeoCodeResult);
            }
        });

        mServer.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
        return true;
    }

    public void setOnGetGeoCodeResultListener(OnGetGeocodeResultListener listener) {
        mListener = listener;
    }

    /**
     * Releases the SDK geocoder if one is held; the field keeps pointing at it.
     */
    public void destroy() {
        if (mServer != null) {
            mServer.destroy();
        }
    }
}
