package com.zallerex.mobikeapp.carpool.detail;

import com.zallerex.mobikeapp.car.trip.bean.LocationPoint;

/**
 * Display contract for the carpool detail map and fees: drawing or clearing a route between two
 * points with its time and distance, loading state, and fee amounts.
 */
public interface DetailDisplay {
    void clearRoute();

    void hideLoading();

    void showFee(int feeCent);

    void showLoading();

    void showRoute(LocationPoint from, LocationPoint to, long seconds, int meters,
                   boolean adjustZoom, int offsetPaddingDp);

    void showRouteDetail(LocationPoint from, LocationPoint to, long seconds, int meters,
                         boolean adjustZoom, int offsetPaddingDp, int distFromPickup, int peopleCount,
                         int detourDistance);

    void showThanksFee(int driverFee, int totalFee);

    /**
     * Static helper for calling showThanksFee with totalFee left out.
     */
    public static final class DefaultImpls {
        public static void showThanksFee$default(DetailDisplay display, int driverFee, int totalFee, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: thanksFee");
            } else {
                // Bit 2 of the mask marks totalFee as omitted and replaces it with 0. For example,
                // mask 2 with driverFee 500 calls showThanksFee(500, 0), while mask 0 passes both
                // values through. A non-null handler throws before any call.
                if ((mask & 2) != 0) {
                    totalFee = 0;
                }

                display.showThanksFee(driverFee, totalFee);
            }
        }
    }
}
