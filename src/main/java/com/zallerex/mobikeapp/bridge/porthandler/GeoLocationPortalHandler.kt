/*
 * Answers a web request for the device location. It takes the last known coordinate, adds the city
 * code and country id, then reverse geocodes the coordinate to an address and reports everything
 * as JSON. The result arrives asynchronously through the geocoder listener, so handle returns
 * before the callback fires. If the activity has been collected, nothing is reported at all.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import com.baidu.middleware.search.ERRORNO
import com.baidu.middleware.search.GeoCoder
import com.baidu.middleware.search.OnGetGeocodeResultListener
import com.baidu.middleware.search.ReGeoCodeResult
import com.baidu.middleware.search.ReGeocodeOption
import com.google.gson.Gson
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.util.LocationProviderHolder
import java.lang.ref.WeakReference

// 获取定位信息
class GeoLocationPortalHandler(activity: Activity) : PortHandler{
    override var callback: BridgeResultCallback? = null
    private val activityRef: WeakReference<Activity> = WeakReference(activity)


    override fun handle(inputDef: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        val activity = activityRef.get()
        activity?.run {
            val ld = LocationEnvPortalHandler.LocationEnvHandlerOutput()
            val lbsService = LocationProviderHolder.getProvider()
            val latLng = lbsService.getLastLatLng()
            if (latLng == null) {
                callback?.onResult(PortalOutput.Result2.errorCode(), "latLng is null", null)
                // Inside the inline run block this return leaves handle itself, so no geocoding
                // starts without a coordinate.
                return
            }
            // Stored as strings; for example, a latitude of 39.9 becomes "39.9".
            ld.lat=""+latLng.latitude
            ld.lng=""+latLng.longitude
            ld.citycode=InstanceHolderB.getInstance().cityCode
            // Falls back to an empty string when the operation config, the country or its id is
            // missing.
            ld.countrycode=InstanceHolderB.getInstance().operationConfigHolder.getValue()?.country?.id?.toString()?:""
            val mSearch = GeoCoder.newInstance()
            mSearch!!.setOnGetGeoCodeResultListener(object : OnGetGeocodeResultListener {
                override fun onGetReverseGeoCodeResult(reGeoCodeResult: ReGeoCodeResult?) {
                    if (reGeoCodeResult != null && reGeoCodeResult.error === ERRORNO.NO_ERROR) {
                        ld.address=reGeoCodeResult.address
                        callback?.onResult(PortalOutput.Result2.successCode(), "success", Gson().toJson(ld))
                    } else {
                        //地址获取失败
                        ld.address=""
                        // The failure result still carries the coordinates and codes, with the
                        // address set to empty.
                        callback?.onResult(PortalOutput.Result2.errorCode(), "get address from baidu map failed", Gson().toJson(ld))
                    }
                }
            })
            val reGeocodeOption = ReGeocodeOption().location(latLng)
            mSearch.reverseGeoCode(reGeocodeOption)
        }
    }
}
