/*
 * Starts and stops a foreground location-tracking service in step with bike and e-bike rides. On
 * first access the initializer registers a tracker callback that restarts the service when a
 * recorder key exists, and subscribes to both ride-state streams. When ride tracking is enabled
 * and a stream reports Riding, its type is persisted and the service is started with a
 * "userId-orderId" key. Any other state from the stream matching the persisted type sends a check
 * intent and then stops the service. The persisted type limits each stream to stopping only its
 * own recording, and it outlives process restarts.
 */
package com.zallerex.mobikeapp.ui

import android.content.Intent
import com.dianping.networklog.NetworkLogger
import com.zallerex.android.AppPreferences
import com.zallerex.android.app.AppContext
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.api.ServiceHolder
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.mobikeapp.locationtrack.LocationForgroundService
import com.zallerex.mobikeapp.locationtrack.LocationTrackManager
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.value
import zallerex.android.common.services.ServiceLocator
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import timber.log.Timber

object RideLocationRecorder {
    val eBikeType = "ebike"
    val bikeType = "bike"

    val locationTracker = LocationTrackManager

    /**
     * Persisted preference defaulting to bikeType, so with nothing stored the bike stream is the
     * one that stops the service.
     */
    private val rideTypeHolder = PreferenceDefaultSubject(AppPreferences.getPreferencesName(),
            "RecordLocationAndUploadLogic.type", bikeType, d.h())

    fun startLocationService() {
        // An empty recorder key means no recording is in progress, so there is nothing to resume.
        if (locationTracker.recorderKey.value.isEmpty()) {
            return
        }
        try {
            AppContext.get().startService(LocationForgroundService.buildLocateIntent(AppContext.get()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    init {
        NetworkLogger.log("launch--------MainTab RecordLocationAndUploadLogic+", 3)
        // 启动定位服务
        locationTracker.registerCallback {
            startLocationService()
        }

        // 骑行中 保存骑行轨迹
        ApiManager.instance.riding.subscribe {
            // Config is read on each emission; if tracking is disabled mid-ride, a Riding state
            // falls into the else branch and stops the service.
            if (ServiceLocator.Provider.service.rideTrackConfig().isEnabled() && it is RidingState.Riding) {
                rideTypeHolder.setValue(bikeType)
                Timber.d("bike riding start %s", it.orderId)
                try {
                    // For user 42 and order 7, the key is "42-7".
                    AppContext.get().startService(LocationForgroundService.buildStartIntent(AppContext.get(), "${ApiManager.instance.userSession.userId}-${it.orderId}"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (bikeType == rideTypeHolder.value) {
                try {
                    AppContext.get().startService(LocationForgroundService.buildCheckIntent(AppContext.get()))
                    AppContext.get().stopService(Intent(AppContext.get(), LocationForgroundService::class.java))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        ServiceHolder.getInstance().subscribe {
            // Same flow as the bike stream, but keyed on the eBike type.
            if (ServiceLocator.Provider.service.rideTrackConfig().isEnabled() && it is EBikeRidingState.Riding) {
                rideTypeHolder.setValue(eBikeType)
                Timber.d("ebike riding start %s", it.orderId)
                try {
                    AppContext.get().startService(LocationForgroundService.buildStartIntent(AppContext.get(), "${ApiManager.instance.userSession.userId}-${it.orderId}"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (eBikeType == rideTypeHolder.value) {
                try {
                    AppContext.get().startService(LocationForgroundService.buildCheckIntent(AppContext.get()))
                    AppContext.get().stopService(Intent(AppContext.get(), LocationForgroundService::class.java))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Only the e-bike branch resets the type to bike after stopping, which hands stop
                // control back to the bike stream.
                rideTypeHolder.setValue(bikeType)
            }
        }
        NetworkLogger.log("launch--------MainTab RecordLocationAndUploadLogic-", 3)
    }
}
