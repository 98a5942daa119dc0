/*
 * Answers a bridge request with a JSON snapshot of device, app, account and location state. handle
 * fills an AllEnvHandlerOutput from static providers in a fixed order, then reports through the
 * callback: an error when no last location is known, otherwise success with the serialized output.
 * The activity is held weakly and is only checked for presence and passed to the
 * registration-progress lookup; if it has been collected, handle returns without calling the
 * callback.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import android.os.Build
import com.google.gson.annotations.SerializedName
import com.zallerex.android.app.AppContext
import com.zallerex.common.util.JsonUtils
import com.zallerex.mobikeapp.app.modelApp
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.util.ConfigManager
import com.zallerex.mobikeapp.util.LocationProviderHolder
import com.zallerex.mobikeapp.util.UserPreferences
import zallerex.android.common.services.ServiceLocator
import java.io.Serializable
import java.lang.ref.WeakReference

class AllEnvPortalHandler(activity: Activity) : PortHandler {

    override var callback: BridgeResultCallback? = null

    private val activityRef = WeakReference<Activity>(activity)

    override fun handle(data: String?, callback: BridgeResultCallback?) {
        if (activityRef.get() == null) {
            return
        }

        this.callback = callback

        val output = AllEnvHandlerOutput()

        output.os = "1"

        output.osversion = Build.VERSION.SDK_INT.toString()

        output.channel = modelApp.channelCode

        output.language = AppContext.getInstance().language()

        // capitalize upper-cases only the first character, so manufacturer "samsung" and model
        // "SM-G960F" give "Samsung SM-G960F".
        output.model = Build.MANUFACTURER.capitalize() + " " + Build.MODEL.capitalize()

        output.appversion = "8.34.1"

        output.appcode = 83401

        // Same number as appcode, sent as text under the appbuild key.
        output.build = 83401.toString()

        // Account fields are filled only when logged in; otherwise id, token and mobileNo stay
        // null and belong and currency stay 0.
        if (ServiceLocator.getInstance().account().isLoggedIn()) {

            output.login = true

            output.token = ServiceLocator.getInstance().account().accessToken()

            output.id = ServiceLocator.getInstance().account().userId()

            output.belong = UserPreferences.getInstance().country.id

            output.mobileNo = ServiceLocator.getInstance().account().mobileNo()

            output.currency = UserPreferences.getInstance().currency.id

        } else {
            output.login = false
        }
        val lnt = LocationProviderHolder.getProvider().lastLatLng

        if (lnt != null) {

            output.lat = lnt.latitude.toString()

            output.lng = lnt.longitude.toString()

            output.citycode = LocationProviderHolder.getProvider().cityName
            output.countrycode = ConfigManager.instance.country.id.toString()

            output.progress = UserPreferences.getInstance().getRegisterProgress(activityRef.get())

        } else {
            // A missing location ends the request with an error even though the device and account
            // fields were already filled, and no success result follows.
            if (callback != null) {
                callback.onResult(PortalOutput.Result2.errorCode(), "latLng is null", null)
            }
            return
        }

        if (callback != null) {
            callback.onResult(PortalOutput.Result2.successCode(), "success", JsonUtils.toJson(output))
        }


    }



    /**
     * Several property names differ from their JSON keys: channel is written as store, id as
     * userid and token as accesstoken. The keys, not the property names, define the emitted JSON.
     */
    class AllEnvHandlerOutput : Serializable {

        @SerializedName("os") public var os: String? = null

        @SerializedName("osversion") public var osversion: String? = null

        @SerializedName("store") public var channel: Int = 0

        @SerializedName("appcode") public var appcode: Int = 0

        @SerializedName("appversion") public var appversion: String? = null

        @SerializedName("appbuild") public var build: String? = null

        @SerializedName("lng") public var lng: String? = null

        @SerializedName("lat") public var lat: String? = null

        @SerializedName("citycode") public var citycode: String? = null

        @SerializedName("countrycode") public var countrycode: String? = null

        @SerializedName("login") public var login: Boolean = false

        @SerializedName("model") public var model: String? = null

        @SerializedName("language") public var language: String? = null

        @SerializedName("userid") public var id: String? = null

        @SerializedName("accesstoken") public var token: String? = null

        @SerializedName("belongid") public var belong: Int = 0

        @SerializedName("mobileNo") public var mobileNo: String? = null

        @SerializedName("currencyid") public var currency: Int = 0

        /**
         * Starts at -1 and is overwritten from UserPreferences before any success result is sent.
         */
        @SerializedName("progress") public var progress: Int = -1

    }


}
