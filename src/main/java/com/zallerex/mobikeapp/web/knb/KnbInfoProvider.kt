package com.zallerex.mobikeapp.web.knb

import android.content.Context
import com.meituan.passport.UserCenter
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.utils.DeviceIdManager
import com.zallerex.utils.DeviceIdSource
import com.sankuai.meituan.android.knb.KnbAppEnvironment

/**
 * Answers the KNB environment's requests for app values: device and union IDs, the signed-in
 * user's ID and token from UserCenter, a fingerprint from the injected provider, a fixed app
 * scheme, and the coordinates and city code. Every getter reads its source again on each call,
 * with no caching.
 */
class KnbInfoProvider(private val provider: com.meituan.android.common.dfingerprint.b, private val context: Context) : KnbAppEnvironment.InfoProvider{


    override fun h(): String {
        return "12120"
    }

    override fun getDeviceId(): String {
        return DeviceIdManager.getDeviceId(zallerexApp)
    }

    override fun getUserId(): String {
        val instance = UserCenter.getInstance(context)
        return "${instance.userId}"
    }

    /**
     * Uses the same call on the constructor's provider as KnbJsHandler.getFingerprint.
     */
    override fun getFingerprint(): String {
        return com.meituan.android.common.mtguard.b.a(provider)
    }

    override fun getAppScheme(): String {
        return "appscheme://www.portal-e.example/web"
    }

    override fun getToken(): String {
        val instance = UserCenter.getInstance(context)
        return instance.token
    }

    /**
     * When the location stream holds no value yet, LocationServices.defaultLocation is used, so
     * latitude, longitude and city code all fall back to the same default location.
     */
    override fun getLatitude(): String {
        val location = LocationServices.locationProvider.locationStream.getValue() ?: LocationServices.defaultLocation
        return "${location.latitude}"
    }

    override fun getLongitude(): String {
        val location = LocationServices.locationProvider.locationStream.getValue() ?: LocationServices.defaultLocation
        return "${location.longitude}"
    }

    override fun getUnionId(): String {
        return DeviceIdSource.getUnionId()
    }

    override fun getCityCode(): String {
        val location = LocationServices.locationProvider.locationStream.getValue() ?: LocationServices.defaultLocation
        return "${location.zallerexCityCode}"
    }
}
