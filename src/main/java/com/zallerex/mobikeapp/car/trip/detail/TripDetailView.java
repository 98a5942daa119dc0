/*
 * Display contract for a trip detail screen: the detail bean, or a loading, error, empty or retry
 * state.
 */
package com.zallerex.mobikeapp.car.trip.detail;

import com.zallerex.mobikeapp.car.api.response.TripDetailBean;

public interface TripDetailView {


    void showDetail(TripDetailBean tripDetailResp, Integer tripTypeId);

    void showLoading();

    void hideLoading();

    void showError();

    void showEmpty();

    void showRetry();


}
