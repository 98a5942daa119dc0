/*
 * Presenter actions the assigning view triggers: start assignment and cancel an order by id.
 */
package com.zallerex.mobikeapp.car.trip.detail.assigning;

public interface TripAssigningController {
    void startAssign();

    void cancelOrder(String orderId);
}
