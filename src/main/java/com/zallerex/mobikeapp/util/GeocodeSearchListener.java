/*
 * Receives reverse-geocode results and forwards them to one callback in one of two modes. Address
 * mode yields a readable address, and nearby-bike mode yields a converted city code. The callback
 * and mode must be set before a result arrives, since the switch cannot take a null mode. In China
 * the service's own address string is used; elsewhere one is assembled from its parts.
 */
package com.zallerex.mobikeapp.util;

import android.text.TextUtils;

import com.baidu.middleware.GeoRange;
import com.baidu.middleware.search.ERRORNO;
import com.baidu.middleware.search.OnGetGeocodeResultListener;
import com.baidu.middleware.search.ReGeoCodeResult;
import com.baidu.middleware.util.ZallerexCityCodeConverter;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class GeocodeSearchListener implements OnGetGeocodeResultListener {
    private GeocodeCallback callback;
    private GeocodeMode searchMode;
    /**
     * Only the address path reads this, and it turns RESERVATION back into NOT_RIDE.
     */
    private RideManager.RideState rideState = RideManager.RideState.NOT_RIDE;

    public enum GeocodeMode {
        SEARCH_ADDRESS, SEARCH_NEARBY_BIKE
    }

    public interface GeocodeCallback {
        void onAddressResolved(String address);

        void onCityResolved(String city);
    }

    @Override
    public void onGetReverseGeoCodeResult(ReGeoCodeResult result) {
        // Results that are null, carry any error, or have no callback to receive them are dropped
        // without notice.
        if (result != null && result.error == ERRORNO.NO_ERROR && this.callback != null) {
            switch (this.searchMode) {
                case SEARCH_ADDRESS:
                    dispatchAddress(result);
                    return;
                case SEARCH_NEARBY_BIKE:
                    dispatchNearbyBike(result);
                    return;
                default:
                    return;
            }
        }
    }

    private void dispatchNearbyBike(ReGeoCodeResult result) {
        // The numeric city code is turned into a string and converted to the app's own city code
        // before delivery.
        this.callback.onCityResolved(ZallerexCityCodeConverter.convertChineseBaiduCityCode(String.valueOf(result.getCitycode())));
    }

    private void dispatchAddress(ReGeoCodeResult result) {
        if (this.rideState == RideManager.RideState.RESERVATION) {
            this.rideState = RideManager.RideState.NOT_RIDE;
        }
        if (GeoRange.inCHINA()) {
            this.callback.onAddressResolved(result.getAddress());
            return;
        }
        dispatchAddressDetail(result.getAddressDetail());
    }

    /**
     * Joins street, city, province and country in that order with single spaces, skipping empty
     * parts. For example, an empty street and province with city Paris and country France give
     * "Paris France". All parts empty give an empty string.
     */
    private void dispatchAddressDetail(ReGeoCodeResult.AddressComponent ac) {
        List<String> strAddList = new ArrayList<>();
        if (!TextUtils.isEmpty(ac.street)) {
            strAddList.add(ac.street);
        }
        if (!TextUtils.isEmpty(ac.city)) {
            strAddList.add(ac.city);
        }
        if (!TextUtils.isEmpty(ac.province)) {
            strAddList.add(ac.province);
        }
        if (!TextUtils.isEmpty(ac.countryName)) {
            strAddList.add(ac.countryName);
        }
        this.callback.onAddressResolved(TextUtils.join(" ", strAddList));
    }

    public void setCallback(GeocodeCallback callback) {
        this.callback = callback;
    }

    public void setSearchMode(GeocodeMode searchMode) {
        this.searchMode = searchMode;
    }
}
