/*
 * View calls for the ride-asking step: priced cars, waiting or loading states, a confirm dialog,
 * errors, the created order and an ask toggle.
 */
package com.zallerex.mobikeapp.car.trip.detail.asking;

import com.zallerex.mobikeapp.car.api.response.TripPriceBean;

import java.util.List;

public interface TripAskingUi {

    void showCars(List<TripPriceBean> cars);

    void showWaiting(int reason);

    void showLoading(boolean show);

    void showFreeDialog();

    void showError(int errorCode, String error);

    void showOrderCreated(String orderNo, long time, int waitSeconds);

    void setAskEnabled(boolean enable);

}
