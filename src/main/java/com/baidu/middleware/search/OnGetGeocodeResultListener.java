/*
 * Callback that receives the ReGeoCodeResult of a reverse-geocode request.
 */
package com.baidu.middleware.search;

public interface OnGetGeocodeResultListener {

    void onGetReverseGeoCodeResult(ReGeoCodeResult result);
}
