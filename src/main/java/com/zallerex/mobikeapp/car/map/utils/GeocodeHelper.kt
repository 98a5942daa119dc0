/*
 * Turns a coordinate into a LocationPoint through the location provider's reverse geocoder,
 * delivered asynchronously to a callback. The listener prefers a poi close to the requested point,
 * falls back to the geocoded location itself, and passes null when the lookup fails or yields no
 * location.
 */
package com.zallerex.mobikeapp.car.map.utils

import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.utils.DistanceUtil
import com.baidu.middleware.core.util.LatLngConvert
import com.baidu.middleware.map.LatLng
import com.baidu.middleware.search.ERRORNO
import com.baidu.middleware.search.OnGetGeocodeResultListener
import com.baidu.middleware.search.ReGeoCodeResult
import com.zallerex.mobikeapp.car.map.AddressFormatter
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.util.LocationProviderHolder
import timber.log.Timber

object GeocodeHelper {
    // Upper bound for the distance between the requested point and a picked nearby poi.
    private val maxDistance = 100.0

    fun reverseGeocode(latLng: LatLng, callback: (LocationPoint?) -> Unit) {
        LocationProviderHolder.getProvider().reverseGeocode(latLng,
                ReverseGeocodeCallback(latLng, callback))
    }

    private class ReverseGeocodeCallback(private val latLng: LatLng, private val callback: (LocationPoint?) -> Unit) : OnGetGeocodeResultListener {
        override fun onGetReverseGeoCodeResult(result: ReGeoCodeResult?) {
            // A null result or any error code skips straight to the null callback at the end.
            if (result != null && result.error == ERRORNO.NO_ERROR) {
                Timber.i("finding nearby poi list")
                val origin: Any? = result.origin
                // Nearby pois exist only on the Baidu-specific result; any other origin type goes
                // to the fallback.
                val reverseGeoCodeResult = origin as? ReverseGeoCodeResult
                if (reverseGeoCodeResult != null) {
                    // Brought into Baidu coordinates so it compares with the poi locations; the
                    // chosen poi is converted back before being returned.
                    val baiduLatLng = LatLngConvert.convert2BaiduLatLng(latLng)
                    // Takes the first poi in list order whose distance lies within 0 to
                    // maxDistance, not necessarily the nearest one.
                    val pointName = reverseGeoCodeResult.poiList
                            ?.filter {
                                val distance = DistanceUtil.getDistance(baiduLatLng, it.location)
                                distance in 0.0..maxDistance
                            }
                            ?.firstOrNull()

                    if (pointName != null) {
                        val pt = LatLngConvert.convertFromBaidu(pointName.location)
                        val name = pointName.name
                        val address = result.address
                        Timber.d("callback onUserChangeAPointFinished ${result.location} $name $address")
                        // Here the poi name fills the fourth argument and the geocoded address the
                        // fifth.
                        callback(LocationPoint(
                                pt.latitude, pt.longitude,
                                result.citycode.toString(), name, address
                        ))
                        return
                    }
                }

                Timber.i("CANNOT find nearby poi list. use current location and address directly")
                val curLocation = result.location
                if (curLocation != null) {
                    val address = AddressFormatter.formatAddress(result)
                    Timber.d("callback onUserChangeAPointFinished $curLocation $address")
                    // Unlike the poi branch, the formatted address goes in the fourth argument
                    // where the poi name would be.
                    callback(LocationPoint(
                            curLocation.latitude, curLocation.longitude,
                            result.citycode.toString(), address, result.address
                    ))
                    return
                }
            } else {
                Timber.d("startFindAPointLocationProcess failed with error ${result?.error ?: "unknown"}")
            }

            callback(null)
        }

    }
}
