/*
 * Sends caller-tagged Babel log entries with a shared set of context fields merged in. Both log
 * methods build their extras through buildCommonParams, which reads the login info, launch config,
 * city code and latest location at the moment of the call. logInfo and logError differ only in
 * that logError sets level 1 on the entry.
 */
package com.zallerex.mobikeapp.event

import com.meituan.android.common.babel.Babel
import com.meituan.android.common.kitefly.Log
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.api.InstanceHolderB

/**
 * 灰度埋点(Babel)
 *
 * 工具类
 *
 * 公共参数示例：
 *
 * zallerex_userid: 用户id
 *
 * zallerex_city: 城市名
 *
 * zallerex_adcode: adcode
 *
 * zallerex_citycode: 城市编码
 *
 * zallerex_lat: 纬度
 *
 * zallerex_lng: 经度
 *
 * zallerex_timestamp: 时间戳
 */
object BabelEventLogger {

    /**
     * 记录常规灰度埋点
     */
    @JvmStatic
    fun logInfo(tag: String, log: String, option: Map<String, Any>) {
        Babel.reportLog(Log.Builder(log).tag(tag).extra(buildCommonParams(option)).build())
    }

    /**
     * 记录灰度埋点
     */
    @JvmStatic
    fun logError(tag: String, log: String, option: Map<String, Any>) {
        Babel.reportLog(Log.Builder(log).tag(tag).level(1).extra(buildCommonParams(option)).build())
    }

    /**
     * 构造公共参数
     */
    private fun buildCommonParams(map: Map<String, Any>): Map<String, Any> {
        // Each missing value falls back to an empty string, so all seven common keys are always
        // present; lat and lng are numbers when a location exists and strings when it does not.
        val userId = InstanceHolderB.instance.loginInfoHolder.loginInfo?.userId ?: ""
        val cityName = LocationServices.locationProvider.locationStream.getValue()?.cityName ?: ""
        val adcode = InstanceHolderB.instance.launchConfigHolder.getValue()?.adcode ?: ""
        val cityCode = InstanceHolderB.instance.cityCode ?: ""
        val lat = LocationServices.locationProvider.locationStream.getValue()?.latitude ?: ""
        val lng = LocationServices.locationProvider.locationStream.getValue()?.longitude ?: ""

        val newMap = hashMapOf<String, Any>()
        newMap["zallerex_userid"] = userId
        newMap["zallerex_city"] = cityName
        newMap["zallerex_adcode"] = adcode
        newMap["zallerex_citycode"] = cityCode
        newMap["zallerex_lat"] = lat
        newMap["zallerex_lng"] = lng
        // Milliseconds since the epoch, sent as a string.
        newMap["zallerex_timestamp"] = System.currentTimeMillis().toString()

        // Caller entries are copied last, so an option key such as zallerex_city replaces the
        // common value.
        newMap.putAll(map)
        return newMap
    }
}
