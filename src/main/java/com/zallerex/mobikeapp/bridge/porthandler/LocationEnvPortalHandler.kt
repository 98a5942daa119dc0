/*
 * Answers a bridge request with the last known coordinates, city and country codes and a street
 * address. handle fills LocationEnvHandlerOutput synchronously, then starts a reverse geocode. The
 * ReverseGeocodeListener completes that same output object and sends the success result later, so
 * the callback fires asynchronously. If the activity has been collected, handle returns without
 * any callback; with no known location it reports an error at once.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import com.baidu.middleware.search.ERRORNO
import com.baidu.middleware.search.GeoCoder
import com.baidu.middleware.search.OnGetGeocodeResultListener
import com.baidu.middleware.search.ReGeoCodeResult
import com.baidu.middleware.search.ReGeocodeOption
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.util.LocationProviderHolder
import java.io.Serializable
import java.lang.ref.WeakReference

class LocationEnvPortalHandler(activity : Activity) : PortHandler {

    private val activityRef = WeakReference<Activity>(activity)

    override var callback: BridgeResultCallback? = null

    override fun handle(data: String?, callback: BridgeResultCallback?) {

        // Stored before the activity check, so it is kept even when handle returns early.
        this.callback = callback

        if (activityRef.get() == null) {
            return
        }

        val output : LocationEnvHandlerOutput = LocationEnvHandlerOutput()

        val lnt = LocationProviderHolder.getProvider().lastLatLng

        if (lnt != null) {

            output.lat = lnt.latitude.toString()

            output.lng = lnt.longitude.toString()

            output.citycode = InstanceHolderB.getInstance().cityCode

            // Any null along the operation-config chain gives an empty country code rather than
            // failing.
            output.countrycode = InstanceHolderB.getInstance().operationConfigHolder.getValue()?.country?.id?.toString() ?: ""

            // A new geocoder is created per request, and its listener is set before reverseGeoCode
            // is issued.
            val geo : GeoCoder = GeoCoder.newInstance()

            geo.setOnGetGeoCodeResultListener(ReverseGeocodeListener(output, callback))

            geo.reverseGeoCode(ReGeocodeOption().location(lnt))
        } else {

            if (callback != null) {
                callback.onResult(PortalOutput.Result2.errorCode(), "latLng is null", null)
            }

        }


    }

    class LocationEnvHandlerOutput : Serializable {

        @SerializedName(value = "lng") public var lng: String? = null

        @SerializedName(value = "lat") public var lat: String? = null

        @SerializedName(value = "citycode") public var citycode: String? = null

        @SerializedName(value = "countrycode") public var countrycode: String? = null

        @SerializedName(value = "address") public var address: String? = null

    }


    /**
     * Holds only the output and the callback, not the activity.
     */
    internal class ReverseGeocodeListener(private val output : LocationEnvHandlerOutput, private val callback: BridgeResultCallback?) : OnGetGeocodeResultListener {

        override fun onGetReverseGeoCodeResult(result: ReGeoCodeResult?) {

            // A failed or missing geocode result still reports success, with an empty address and
            // the coordinates already filled.
            if (result != null && result.error == ERRORNO.NO_ERROR) {

                output.address = result.address
            } else {

                output.address = ""
            }

            if (callback != null) {

                callback.onResult(PortalOutput.Result2.successCode(), "success", Gson().toJson(output))

            }

        }
    }

}
