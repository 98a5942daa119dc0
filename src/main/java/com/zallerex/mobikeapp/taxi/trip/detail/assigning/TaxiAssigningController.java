/*
 * Commands the assigning screen sends to its controller: reset, cancel an order, switch the meter
 * on or off, and pay an amount.
 */
package com.zallerex.mobikeapp.taxi.trip.detail.assigning;

public interface TaxiAssigningController {
    void reset();

    void requestCancel(String orderId);

    void cancelOrder(String orderId);

    void setMeter(String orderId, boolean meter);

    void pay(String orderId, int i);
}
