/*
 * Calls a taxi trip detail screen receives: trip status with taxi and enabled flags, pay button
 * visibility, trip end with a result type, and cancel, pay, rating, invoice and support prompts.
 */
package com.zallerex.mobikeapp.taxi.trip.detail;

import com.zallerex.mobikeapp.car.api.response.TripDetailBean;

public interface TaxiDetailView {
    /**
     * 显示行程状态
     */
    void showTripStatus(Integer status, boolean taxi, boolean enabled);

    /**
     * 设置支付按钮可见性
     */
    void setPayButtonVisible(boolean visible);

    /**
     * 显示行程结束
     */
    void showTripEnd(TripDetailBean tripDetail, Integer resultType);

    void showCancelDialog();

    void showPayDialog();

    void showRating();

    void showInvoice();

    void showSupport();
}
