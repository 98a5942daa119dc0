package com.zallerex.mobikeapp.web.knb

import android.content.Context
import com.meituan.passport.UserCenter
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.utils.DeviceIdManager
import com.zallerex.utils.DeviceIdSource
import com.sankuai.meituan.android.knb.t

class KnbInfoProvider(private val provider: com.meituan.android.common.dfingerprint.b, private val context: Context) : t.a{


    override fun h(): String {
        return "12120"
    }

    override fun j(): String {
        return DeviceIdManager.getDeviceId(zallerexApp)
    }

    override fun g(): String {
        val instance = UserCenter.getInstance(context)
        return "${instance.userId}"
    }

    override fun f(): String {
        return com.meituan.android.common.mtguard.b.a(provider)
    }

    override fun i(): String {
        return "appscheme://www.portal-e.example/web"
    }

    override fun a(): String {
        val instance = UserCenter.getInstance(context)
        return instance.token
    }

    override fun c(): String {
        val location = LocationServices.locationProvider.locationStream.getValue() ?: LocationServices.defaultLocation
        return "${location.latitude}"
    }

    override fun d(): String {
        val location = LocationServices.locationProvider.locationStream.getValue() ?: LocationServices.defaultLocation
        return "${location.longitude}"
    }

    override fun e(): String {
        return DeviceIdSource.getUnionId()
    }

    override fun b(): String {
        val location = LocationServices.locationProvider.locationStream.getValue() ?: LocationServices.defaultLocation
        return "${location.zallerexCityCode}"
    }
}
