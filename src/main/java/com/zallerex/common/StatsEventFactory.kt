/*
 * Builds the full AppActionEvent protobuf for analytics: a mutable CommonEventData holder carries
 * device, carrier and app details, buildAppCommon turns them into Network, Device and AppCommon
 * messages, and buildAppActionEvent joins that common part with the action, optional page, user,
 * location and a timestamp. buildUser and buildLocation turn possibly-null user and location info
 * into messages the event can take.
 */
package com.zallerex.common

import android.os.Build
import com.zallerex.common.MoDataAgent.EMLocationInfo
import com.zallerex.common.MoDataAgent.EMUserInfo
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.proto.FrontEnd.Device
import com.zallerex.common.proto.FrontEnd.InstalledAppInfo
import com.zallerex.common.proto.FrontEnd.Network
import com.zallerex.common.proto.FrontEnd.NetworkType
import com.zallerex.common.proto.FrontEnd.OS
import com.zallerex.common.proto.FrontEnd.Page
import com.zallerex.common.proto.FrontEnd.Platform
import java.util.TimeZone
import timber.log.Timber

/**
 * DataAgent上报事件封装工厂
 */
class StatsEventFactory {

    /**
     * Every field starts with a non-null default, an empty string for most, so buildAppCommon can
     * pass them to protobuf setters, which reject null, even when the holder was never filled in.
     */
    class CommonEventData {
        var unionId: String = ""
        var carrierName: String = ""
        var carrierCountryCode: String = ""

        var carrierMobileNetworkCode: String = ""
        var carrierMobileCountryCode: String = ""

        var ip: String = ""
        var networkType: NetworkType = NetworkType.UNRECOGNIZED
        var imei: String = ""
        var mac: String = ""
        var systemLanguage: String = ""
        var osVersion: String = ""
        /**
         * Reads the default zone's display name once, when the holder is constructed; any
         * exception leaves an empty string instead of failing construction.
         */
        var timeZoneName: String = try {
            TimeZone.getDefault().displayName
        } catch (e: Exception) {
            ""
        }
        var timeZoneId: String = try {
            TimeZone.getDefault().displayName
        } catch (e: Exception) {
            Timber.i(e)
            ""
        }
        var channel: String = ""
        var clientVersion: String = ""
        var clientName : String = ""
    }

    companion object {

        /**
         * The common section is built first from the holder and trace id; the timestamp is the
         * wall-clock time in milliseconds taken when this method runs.
         */
        fun buildAppActionEvent(
                commonEventData: CommonEventData, _traceId: String, _action: FrontEnd.AppAction,
                _page: Page?, _user: FrontEnd.User, _location: FrontEnd.Location,
                currentAppInfoList: ArrayList<InstalledAppInfo>?)
                : FrontEnd.AppActionEvent {
            val appCommon: FrontEnd.AppCommon = buildAppCommon(commonEventData, _traceId, currentAppInfoList)
            val appActionEvent: FrontEnd.AppActionEvent = FrontEnd.AppActionEvent.newBuilder().apply {
                common = appCommon
                action = _action
                // Only the page may be absent; user and location are non-null parameters and are
                // always set.
                if (_page != null) {
                    atPage = _page
                }
                user = _user
                location = _location
                timestampMs = System.currentTimeMillis()
            }.build()
            return appActionEvent
        }

        private fun buildAppCommon(commonData: CommonEventData, traceId: String, currentAppInfoList: ArrayList<InstalledAppInfo>?)
                : FrontEnd.AppCommon {
            val network: Network = Network.newBuilder().apply {
                networkType = commonData.networkType
                carrierName = commonData.carrierName
                carrierCountrycode = commonData.carrierCountryCode
                carrierMobileNetworkCode = commonData.carrierMobileNetworkCode
                carrierMobileCountryCode = commonData.carrierMobileCountryCode
                ip = commonData.ip
            }.build()
            val device: Device = Device.newBuilder().apply {
                os = OS.ANDROID
                // OS version, model, manufacturer and brand come from android.os.Build rather than
                // the holder; the elvis operator turns a null release or model into an empty
                // string.
                osVersion = Build.VERSION.RELEASE ?: ""
                deviceType = Build.MODEL ?: ""
                platform = Platform.APP
                clientVersion = commonData.clientVersion
                clientName = commonData.clientName
                imei = commonData.imei
                mac = commonData.mac
                systemLanguage = commonData.systemLanguage
                timeZone = commonData.timeZoneId
                unionId = commonData.unionId
                manufacter = Build.MANUFACTURER
                brand = Build.BRAND
            }.build()

            val appCommon: FrontEnd.AppCommon = FrontEnd.AppCommon.newBuilder().apply {
                this.network = network
                this.device = device
                channel = commonData.channel
                this.traceId = traceId
                // Installed apps are appended in list order; a null list leaves the repeated field
                // empty.
                if (currentAppInfoList != null) {
                    for (i in currentAppInfoList) {
                        addUserInstalledApp(i)
                    }
                }
            }.build()
            return appCommon
        }

        /**
         * A null userInfo and a null usrId both give userId = "", so a User message is always
         * returned.
         */
        fun buildUser(userInfo: EMUserInfo?): FrontEnd.User {
            return FrontEnd.User.newBuilder().apply {
                userId = userInfo?.usrId ?: ""
            }.build()
        }

        fun buildLocation(locationInfo: EMLocationInfo?): FrontEnd.Location {
            return FrontEnd.Location.newBuilder().apply {
                // With null locationInfo no field is set, giving a Location whose coordinates and
                // codes all keep their default values.
                if (locationInfo != null) {
                    lat = locationInfo.lat
                    lng = locationInfo.lng
                    citycode = locationInfo.cityCode
                    countryCode = locationInfo.countryCode
                    adcode = locationInfo.adcode
                    eregionid = locationInfo.eregionid
                }
            }.build()
        }

    }


}
