/*
 * Receives the carpool detail flow's events. These cover order data arriving, refreshing or
 * changing, companion and price info, and loading state, with or without a count. They also cover
 * user actions such as cancel, retry, tab selection and toggles. Action, query and request
 * failures each arrive as a numeric code plus a message, so implementers can tell apart which
 * stage failed.
 */
package com.zallerex.mobikeapp.carpool.detail;

import com.zallerex.mobikeapp.car.api.response.TripDetailBean;
import com.zallerex.mobikeapp.car.api.response.carpool.CarPoolPriceBean;
import com.zallerex.mobikeapp.car.api.response.carpool.CompanionInfo;

public interface DetailActionListener {
    void onActionFailed(int code, String message);

    void onCarpoolInfo(CompanionInfo companionInfo);

    void onCancel();

    void onComplete();

    void onLoading(boolean loading);

    void onLoadingWithCount(boolean loading, int count);

    void onOrderAction(CarPoolPriceBean priceBean);

    void onOrderChanged(TripDetailBean order);

    void onOrderInfo(TripDetailBean order);

    void onOrderInfoWithFlag(TripDetailBean order, boolean flag);

    void onOrderRefreshed(TripDetailBean order);

    void onOrderResult(TripDetailBean order);

    void onOrderUpdated(TripDetailBean order);

    void onQueryFailed(int code, String message);

    void onRefresh();

    void onRequestFailed(int code, String message);

    void onRetry();

    void onTabSelected(int tab);

    void onToggle(int position, boolean checked);
}
