/*
 * Collects app, device, locale, carrier and network details once during init into a shared
 * CommonEventData, then stamps each built AppActionStatEvent with them plus the provider's current
 * user, location and session id. init must run before anything else. Until then the reporter is
 * null, so onEvent, onAppPause and onAppResume do nothing. Events go to an EventReporter, which is
 * wired to an EventUploader created in init.
 */
package com.zallerex.common

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager

import com.zallerex.common.proto.FrontEnd
import com.zallerex.statistics.EventReporter
import com.zallerex.statistics.event.Event
import com.zallerex.statistics.worker.EventUploader

import java.util.ArrayList
import java.util.Locale

import timber.log.Timber

class MoDataAgent {
    private var workerAgent: EventUploader? = null
    private var statisticsAgent: EventReporter? = null
    private var context: Context? = null
    private var initialized: Boolean = false
    private var provider: AgentProvider? = null

    /**
     * Holds the fields shared by every event. init fills most of them, and buildEvent overwrites
     * unionId on each call.
     */
    private val eventBuilder = StatsEventFactory.CommonEventData()

    fun init(context: Context, appName: String, appVersion: String, channelId: String, debug: Boolean, provider: AgentProvider,
             reportInterval: Long) {
        Timber.i("MoDataAgent init")
        this.context = context
        // The uploader is built first because the reporter below is constructed around it. The let
        // block always runs here, since workerAgent was just assigned.
        workerAgent = EventUploader(debug)
        this.provider = provider
        statisticsAgent = workerAgent?.let {
            EventReporter(context, it, reportInterval)
        }
        eventBuilder.clientName = appName
        eventBuilder.clientVersion = appVersion
        eventBuilder.channel = channelId
        // Build.VERSION.RELEASE is written into the OS version field and the default locale's
        // language into the language field, exactly as the setters are called here.
        val release = Build.VERSION.RELEASE
        eventBuilder.osVersion = release ?: ""
        val language = Locale.getDefault().language
        eventBuilder.systemLanguage = language ?: ""
        eventBuilder.mac = "" // no impl need
        // Carrier and network details are read only once here, so later network changes do not
        // reach events.
        collectSimInfo(context)

        // The flag and onAppStart come last, after every shared field is set, so the start
        // notification goes to a fully built reporter.
        this.initialized = true
        onAppStart()
    }

    fun onEvent(eventData: Event) {
        Timber.v("onEvent: $eventData")
        statisticsAgent?.onEvent(eventData)
    }

    /**
     * With no provider, user and location are built from nulls and the session id becomes an empty
     * string.
     */
    fun buildEvent(action: FrontEnd.AppAction, page: FrontEnd.Page?,
                   traceId: String = "", list: ArrayList<FrontEnd.InstalledAppInfo>?)
            : AppActionStatEvent {
        val user: FrontEnd.User = StatsEventFactory.buildUser(provider?.getUserInfo())
        val location: FrontEnd.Location = StatsEventFactory.buildLocation(provider?.getLocationInfo())
        val sessionId = provider?.getSessionId() ?: ""
        // This writes into the shared builder, so the latest session id carries into every event
        // built afterwards.
        eventBuilder.unionId = sessionId
        val appActionEvent = StatsEventFactory.buildAppActionEvent(eventBuilder, traceId, action,
                page, user, location, list)
        return AppActionStatEvent.create(appActionEvent)
    }

    /**
     * Pausing starts the reporter's timer, and resuming stops it.
     */
    fun onAppPause() {
        statisticsAgent?.startTimer()
    }

    fun onAppResume() {
        statisticsAgent?.stopTimer()
    }

    private fun onAppStart() {
        Timber.v(StringBuffer("on app start").toString())
        statisticsAgent?.onAppStart()
    }

    private fun collectSimInfo(context: Context) {
        try {
            // Exceptions here are only printed, which leaves the carrier fields unchanged, and the
            // network block below still runs.
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            if (tm != null) {
                eventBuilder.carrierName = tm.networkOperatorName
                eventBuilder.carrierCountryCode = tm.networkCountryIso
                eventBuilder.carrierMobileNetworkCode = tm.simOperator
                eventBuilder.carrierMobileCountryCode = tm.simCountryIso
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var ip = ""
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (cm != null) {
                val info = cm.activeNetworkInfo
                // With no active network the device is marked offline, and the when below then
                // matches nothing because type is null.
                if (info == null) {
                    eventBuilder.networkType = FrontEnd.NetworkType.NET_OFFLINE
                }
                val type = info?.type
                // Network types other than Wi-Fi and mobile leave networkType unchanged and ip
                // empty.
                when (type) {
                    ConnectivityManager.TYPE_WIFI -> {
                        ip = NetworkUtils.getWifiIp(context)
                        eventBuilder.networkType = FrontEnd.NetworkType.NET_WIFI
                    }

                    ConnectivityManager.TYPE_MOBILE -> {
                        ip = NetworkUtils.getMobileIp()
                        eventBuilder.networkType = FrontEnd.NetworkType.NET_CELLULAR
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This is written even after a failure, so ip stays empty unless one of the lookups above
        // returned.
        eventBuilder.ip = ip
    }


    /**
     * buildEvent reads these values fresh for each event, and any of the getters may return null.
     */
    interface AgentProvider {
        fun getLocationInfo(): EMLocationInfo?
        fun getUserInfo(): EMUserInfo?
        fun getSessionId(): String?
    }


    data class EMLocationInfo(
            val lat: Double,
            val lng: Double,
            val cityCode: String,
            val countryCode: String,
            val adcode: String,
            val eregionid: String)
    data class EMUserInfo(
            val usrCountry: String,
            val usrId: String,
            val usrMobile: String,
            val usrCityCode: String,
            val usrName: String)
}
