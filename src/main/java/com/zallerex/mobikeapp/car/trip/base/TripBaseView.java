/*
 * Callbacks a trip panel makes on its host screen: map and location access, progress, title and
 * message display, control layout, a time update, order results and locate taps.
 */
package com.zallerex.mobikeapp.car.trip.base;

import com.zallerex.mobikeapp.car.map.CarMapView;
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint;

public interface TripBaseView {

    /**
     * Returns the map view.
     */
    CarMapView getCarMapView();

    LocationPoint getLocation(boolean isDestination);

    void showProgress(int currentProgress, int fullProgress);

    void showTitle(String text);

    void showMessage(boolean show, String text);

    void setControls(boolean showLocation, boolean fullMap, int askHeight);

    void updateTime(int second, long time);

    void onOrderCreated(String orderNo);

    void onOrderFailed(String error);

    void onLocateClick();

}
