/*
 * Resets a selected map point to the device location, with callbacks for camera lock, search state
 * and point selection. A static helper applies a default argument through a bitmask.
 */
package com.zallerex.mobikeapp.car.map;

import com.baidu.middleware.map.LatLng;

public interface MyLocationController {

    interface MyLocationCallbacks {
        void onCameraLocked(boolean locked);

        void onSearchStateChanged(boolean isSearching);

        void onPointSelected(LatLng latLng, String pointPK, String title, String address);
    }

    final class MyLocationControllerDefaults {
        /**
         * If bit 0 of mask is set, move becomes true whatever was passed, so mask 1 with move
         * false calls resetAPointToMyLocation(true). A non-null handlerObj throws instead of
         * delegating.
         */
        public static void resetAPointToMyLocationDefaults(MyLocationController obj, boolean move, int mask, Object handlerObj) {
            if ((mask & 1) != 0) {
                move = true;
            }
            if (handlerObj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: resetAPointToMyLocation");
            } else {
                obj.resetAPointToMyLocation(move);
            }
        }
    }


    void resetAPointToMyLocation(boolean isPickup);
}
