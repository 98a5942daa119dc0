/*
 * Declares the display calls a view implementation receives: a loading flag, carpool ad content,
 * pickup and destination markers, a route between two points, clearing overlays, and nearby
 * entries shown as tabs.
 */
package com.zallerex.mobikeapp.car.index;

import com.zallerex.mobikeapp.car.api.response.NearByBean;
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint;
import com.zallerex.mobikeapp.carpool.index.model.CarIndexAdModel;

import java.util.List;

public interface CarIndexView {

    void setLoading(boolean loading);

    void showCarpoolInfo(CarIndexAdModel carLiveAdModel);

    void showDestinationMarker(String title, LocationPoint start, LocationPoint destination);

    void showPickupMarker(String title, LocationPoint pickupLocaiton, LocationPoint lastKnownLocation);

    void clearOverlays();

    void showRouteBetween(LocationPoint pickupLocaiton, LocationPoint destination);

    void showTabs(List<NearByBean> nearby);
}
