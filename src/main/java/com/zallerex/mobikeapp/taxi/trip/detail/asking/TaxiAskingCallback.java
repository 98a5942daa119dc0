/*
 * Calls through which the asking flow updates its view: price info, loading, order success or
 * failure with a code, and switches for asking and payment.
 */
package com.zallerex.mobikeapp.taxi.trip.detail.asking;

import com.zallerex.mobikeapp.car.api.response.taxi.TaxiPriceResponse;

public interface TaxiAskingCallback {
    void showAskDialog();

    void showPriceInfo(TaxiPriceResponse response);

    void showLoadingState(int resId);

    void showOrderError(int code, String message);

    void setAskEnabled(boolean enabled);

    void showOrderResult(String orderId, long time, int orderType);

    void setPayAllowed(boolean allowed);

}
