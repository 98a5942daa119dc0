/*
 * Builds the common headers sent with network requests, from the user service (mobile number,
 * access token, bike session), ApiInstanceHolder (push client id, city code, config, launch
 * region) and the latest location. getHeaders reads every value first, falls back to a default
 * location when none is known, then fills a new ArrayMap on each call. Fixed fields and a random
 * trace id are always written. Most other fields pass through runIfNotEmpty first. getLanguageTag
 * and getScreenResolution supply the "lang" and "deviceresolution" values.
 */
package com.zallerex.mobikeapp.net.network.retrofit

import android.content.Context
import android.os.Build
import android.support.v4.util.ArrayMap
import com.zallerex.android.HexEncoder
import com.zallerex.app.network.interceptors.HeaderSource
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.mobikeapp.api.ApiInstanceHolder
import com.zallerex.mobikeapp.app.modelApp
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.push.PushServiceStatus
import com.zallerex.utils.DeviceIdSource
import zallerex.android.common.services.ServiceLocator
import java.util.Locale
import java.util.Random

class CommonParamsInterceptor(private val context: Context) : HeaderSource {
    /**
     * Maps the configuration locale's language to a tag. An empty language gives "en" and "iw"
     * becomes "he". Otherwise the tag gets a lowercase region suffix for Spanish when the default
     * locale's country is not Spain, for Portuguese, or whenever the default country is "tw". For
     * example, "pt" with country BR gives "pt-br". The region appended comes from the
     * configuration locale, not the default one.
     */
    private fun getLanguageTag(context: Context): String {
        val lang: String?
        val configuration = context.resources
        val currentLocale = configuration.configuration.locale
        lang = currentLocale.language
        return when {
            lang.isNullOrEmpty() -> "en"
            lang == "iw" -> "he"
            lang == "es" && Locale.getDefault().country.lowercase(Locale.getDefault()) != "es" || lang == "pt" || Locale.getDefault().country.lowercase(Locale.getDefault()) == "tw" -> { // regional variant - append the country
                val region = currentLocale.country.lowercase(Locale.getDefault())
                "$lang-$region"
            }
            else -> lang // return only language
        }
    }

    override fun getHeaders(): Map<String, String> {
        val token = ServiceLocator.get().userService().getMobileNo()
        val bikeToken = ServiceLocator.get().userService().getAccessToken()
        val pushClientStatus = ApiInstanceHolder.getInstance().pushClient.status.getValue()
        val pushClientId = pushClientStatus?.clientId
        val source = modelApp.channelCode.toString()
        val deviceId = DeviceIdSource.getAndroidId(context)
        val cityCode = ApiInstanceHolder.getInstance().cityCode
        val language = getLanguageTag(context)
        // A country from the config wins. Otherwise Singapore is chosen only when a location
        // exists and isChina() is false, so a missing location also yields China.
        val country = ApiInstanceHolder.getInstance().config.getValue()?.country ?: if (LocationServices.locationProvider.locationStream.getValue()?.isChina() == false) CountryEnum.Singapore else CountryEnum.China
        var location = LocationServices.locationProvider.locationStream.getValue()
        // Falling back here means the latitude, longitude and time reads below never see a null
        // location.
        if (location == null) {
            location = LocationServices.defaultLocation
        }
        val latitude = location.latitude
        val longitude = location.longitude
        val accuracy = location.accuracy
        val locationTime = location.time.toLong()
        val screen = getScreenResolution(context)
        val locationProvider = location.provider ?: ""
        val positioningMode = location.type ?: ""
        val map: String = ImplementationType.fromLocationAndGooglePlayServiceAvailability(location).name
        val session = ServiceLocator.get().userService().getBikeSessionId()
        val hashMap: ArrayMap<String, String> = ArrayMap()
        // These fields carry fixed values that are set on every request, regardless of user or
        // location state.
        hashMap["version"] = ""
        hashMap["versionCode"] = (-1).toString()
        hashMap["platform"] = 1.toString()
        hashMap["mainSource"] = 4002.toString()
        hashMap["subSource"] = source
        hashMap["os"] = Build.VERSION.SDK_INT.toString()
        hashMap["lang"] = language
        // [START Add ad code to header]
        location.adCode?.let {
            hashMap["adCode"] = it
        }
        // [END Add ad code to header]
        // [START Add traceID to header]
        val b = ByteArray(8)
        Random().nextBytes(b)
        hashMap["X-B3-TraceId"] = HexEncoder.encodeHex(b, true)
        // [End Add traceID to header]
        val region = ApiInstanceHolder.getInstance().launchConfigApi.getValue()
        // The regionid header is added only when both the launch config and its eRegionId are
        // non-null.
        if (region != null) {
            val regionId = region.eRegionId
            if (regionId != null) {
                hashMap["regionid"] = regionId
            }
        }
        // From here on, each header goes through runIfNotEmpty before being stored.
        deviceId.runIfNotEmpty { hashMap["androidId"] = it }
        cityCode.runIfNotEmpty { hashMap["citycode"] = it }
        country.id.toString().runIfNotEmpty { hashMap["country"] = it }
        DeviceIdSource.getUnionId().runIfNotEmpty { hashMap["mkunionid"] = it }
        pushClientId.runIfNotEmpty { hashMap["uuid"] = it }
        session.runIfNotEmpty { hashMap["bikeSessionId"] = session }
        screen.runIfNotEmpty { hashMap["deviceresolution"] = it }
        latitude.toString().runIfNotEmpty { hashMap["latitude"] = it }
        longitude.toString().runIfNotEmpty { hashMap["longitude"] = it }
        accuracy?.let { hashMap?.run { it.toString().runIfNotEmpty { hashMap["accuracy"] = it } } }
        locationTime.toString().runIfNotEmpty { hashMap["locationTime"] = it }
        locationProvider.runIfNotEmpty { hashMap["locationProvider"] = it }
        positioningMode.runIfNotEmpty { hashMap["positioningMode"] = it }
        token.runIfNotEmpty { hashMap["mobileNo"] = it }
        // The implementation type name is written under both "map" and "mapType", so the two keys
        // always match.
        map.runIfNotEmpty { hashMap["map"] = it
                             hashMap["mapType"] = it}
        bikeToken.runIfNotEmpty { hashMap["accesstoken"] = it }
        return hashMap
    }

    /**
     * Formats the display size as width, "X", height, so 1080 by 1920 gives "1080X1920". An empty
     * string is returned when the metrics are null or reading them throws.
     */
    private fun getScreenResolution(context: Context): String {
        try {
            val windowMgr = context.resources
            windowMgr.displayMetrics?.let {
                return "${it.widthPixels}X${it.heightPixels}"

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
