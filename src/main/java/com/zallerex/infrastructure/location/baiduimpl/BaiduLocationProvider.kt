/*
 * Wraps the Baidu location SDK as a LocationProvider that shares one LocationClient among all
 * callers. The first start call builds and starts the client; later sessions join it, and each
 * session's stop removes it and reconciles the client's scan interval or schedules shutdown, all
 * under one lock. Each fix the listener receives is checked for error codes, turned into a
 * validated Location, then written on the main thread to a preference-backed cache, pushed to the
 * current emitter and posted to notifier. Errors reach only notifier. release tears down the
 * client and forgets every session at once.
 */
package com.zallerex.infrastructure.location.baiduimpl

import android.text.TextUtils

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.middleware.util.ZallerexCityCodeConverter
import com.zallerex.android.app.AppContext
import com.zallerex.android.os.postOnMainThreadDelayed
import com.zallerex.android.os.runOnMainThread
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.LikelyLocationThirdPartyBugException
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationClientOption2
import com.zallerex.infrastructure.location.LocationException
import com.zallerex.infrastructure.location.LocationFailedException
import com.zallerex.infrastructure.location.LocationPermissionDeniedException
import com.zallerex.infrastructure.location.LocationProvider
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.location.Stoppable
import com.zallerex.rxjava.NullableObservable
import com.zallerex.rxjava.OptionalSubject
import com.zallerex.rxjava.PreferenceSubject
import com.zallerex.rxjava.observeMain

import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.HashSet

internal class BaiduLocationProvider(val preferenceFn: String) : LocationProvider {
  private val lock: Any = Any()
  /**
   * Persists the latest Location under a fixed key in the preference file named by preferenceFn;
   * the lambda yields a validated copy of a location flagged stale.
   */
  private val cache = PreferenceSubject(
      preferenceFn,
      "BaiduLocationProvider.location",
      Location,
      { LocationServices.validate(it.copy(stale = true)) }
  )
  val locationStore: PreferenceSubject<Location> = cache
  private val locationObservable: Observable<Location>
  /**
   * Observable.create runs its lambda once per subscriber, so this holds only the most recent
   * subscriber's emitter and fixes go to that one alone.
   */
  private var emitter: ObservableEmitter<Location>? = null

  private var baiduClient: LocationClient? = null
  private var clientOption: LocationClientOption? = null

  private val notifier = OptionalSubject<Notification<Location>>()
  private val notifierAlias = notifier
  /**
   * Sessions that are started but not yet stopped, guarded by lock; their minUpdateIntervalMillis
   * values set the client's scan span.
   */
  private val activeSessions = HashSet<LocationSession>()

  /**
   * Handle returned by start; stopping it can lower the set of live intervals or, when it was the
   * last session, schedule the client's shutdown.
   */
  inner class LocationSession(val option: LocationClientOption2) : Stoppable {
    override fun stop() {
      synchronized(lock) {
        activeSessions.remove(this)
        reconcileClient()
      }
    }
  }

  init {
    // A cached location saved without a Zallerex city code gets one derived from its stored Baidu
    // city code, so readers of the cache see both codes filled. A blank conversion result is
    // stored as null.
    if (null != cache.getValue() && TextUtils.isEmpty(cache.getValue()?.zallerexCityCode)) {
      val e = cache.getValue()
      cache.setValue(if (null != e) {
        e.copy(
            zallerexCityCode = ZallerexCityCodeConverter.convertChineseBaiduCityCode(
                e.cityCode
            )?.takeIf { it.trim().isNotEmpty() }
        )
      } else Location.EMPTY)
    }

    locationObservable = Observable.create<Location> { emitter = it }.observeMain()
  }

  /**
   * Codes 62, 63 and 67 yield LocationFailedException and 167 a permission error. A fix within one
   * degree of (0, 0) on both axes, such as latitude 0.3 and longitude -0.5, is treated as a likely
   * SDK fault. Null means the fix is usable.
   */
  private fun findError(bdLocation: BDLocation): LocationException? {
    val errorCode = bdLocation.locType
    // Baidu SDK failure codes
    return if (listOf(
            62,
            63,
            67
        ).contains(errorCode)
    ) {
      LocationFailedException("Baidu location error $errorCode")
    } else if (errorCode == 167) {
      LocationPermissionDeniedException()
    } else if (Math.abs(bdLocation.latitude) < 1.0 && Math.abs(bdLocation.longitude) < 1.0) {
      LikelyLocationThirdPartyBugException("Wired location ${bdLocation.latitude} ${bdLocation.longitude}")
    } else null
  }

  private val locationListener: BDLocationListener
  /**
   * -1 means no timing is pending; it is set when a client starts and reset to -1 by the next good
   * fix.
   */
  private var startTimeMillis: Long = -1L

  init {
    locationListener = object : BDLocationListener {
      override fun onReceiveLocation(bdLocation: BDLocation?) {
        // While LocationServices reports itself unavailable, fixes and errors alike are dropped
        // without any notification.
        if (!LocationServices.isAvailable) return

        if (null != bdLocation) {
          val error = findError(bdLocation)
          if (null != error) {
            // Errors are published at once on the listener's thread and never touch the cache or
            // the emitter.
            notifier.setValue(Notification.createOnError(error))
          } else {
            if (startTimeMillis > 0) {
              val endTime = System.currentTimeMillis()
              val totalTime = endTime - startTimeMillis
              startTimeMillis = -1L
            }
            // locationWhere values 1 and 2 mark the coordinates as GCJ02; any other value is
            // labelled WGS84.
            val coordinateType = if (bdLocation.locationWhere == 1
                || bdLocation.locationWhere == 2
            ) CoordinateType.GCJ02 else CoordinateType.WGS84
            val countryCode = bdLocation.countryCode?.takeIf { it.trim().isNotEmpty() }
            val baiduCityCode = bdLocation.cityCode?.takeIf { it.trim().isNotEmpty() }
                ?: run { timber.log.Timber.d("Citycode is null"); null }
            val countryCodeDebug = countryCode ?: run { timber.log.Timber.d("Country code is null"); null }
            val locationLatitude = bdLocation.latitude
            val locationLongitude = bdLocation.longitude
            val locationAccuracy = bdLocation.radius.toDouble()
            val locationSpeed = bdLocation.speed.toDouble()
            val locationAngle = bdLocation.direction.toDouble()
            val locationCountryName = bdLocation.country?.takeIf { it.trim().isNotEmpty() }
            val locationCityName = bdLocation.city?.takeIf { it.trim().isNotEmpty() }
            val locationTime = System.currentTimeMillis().toDouble()
            val zallerexCityCode =
              ZallerexCityCodeConverter.convertChineseBaiduCityCode(baiduCityCode)?.takeIf { it.trim().isNotEmpty() }
            val locationAdCode = bdLocation.adCode
            // Only GPS and network fix types get a label; every other type gives an empty string.
            val locationProvider = when (bdLocation.locType) {
              BDLocation.TypeGpsLocation -> "GPS"
              BDLocation.TypeNetWorkLocation -> "NETWORK"
              else -> ""
            }
            val locationAltitude = bdLocation.altitude
            // Arguments are positional, so their order must match the Location constructor; the
            // false marks the fix as fresh and "BAIDU" names its source.
            val locationConstructed = Location(
                locationLatitude,
                locationLongitude,
                coordinateType,
                locationSpeed,
                locationAngle,
                locationAccuracy,
                countryCodeDebug,
                locationCountryName,
                locationCityName,
                baiduCityCode,
                false,
                locationTime,
                zallerexCityCode,
                "BAIDU",
                locationAdCode,
                locationProvider,
                locationAltitude
            )
            val value = LocationServices.validate(locationConstructed)
            // Cache, emitter and notifier are updated in this order in one main-thread task, so a
            // notifier observer reading the cache already sees this value.
            runOnMainThread {
              cache.setValue(value)
              emitter?.onNext(value)
              notifier.setValue(Notification.createOnNext(value))
            }
          }
        }
      }
    }
  }

  override val locationStream: NullableObservable<Location> get() = locationStore

  override val locationMaybe get() = locationObservable

  override fun stopLocating() {
    // Does nothing if nothing has been cached yet. The tiny latitude change yields a value that differs
    // from the cached one, so the store sees a new value while the position stays effectively the
    // same.
    val location = cache.getValue() ?: return
    cache.setValue(location.copy(
        latitude = location.latitude + 0.000000001F
    ))
  }

  /**
   * Only the first session configures the client: high accuracy, GPS, address lookup, gcj02
   * coordinates and that session's interval as scan span. Later sessions reuse it through
   * reconcileClient.
   */
  override fun start(option: LocationClientOption2): Stoppable {
    val session = LocationSession(option)
    synchronized(lock) {
      if (null == baiduClient) {
        val localOpt = LocationClientOption()

        localOpt.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        localOpt.isOpenGps = true // Open gps
        localOpt.setIsNeedAddress(true)
        localOpt.setCoorType("gcj02")

        localOpt.setScanSpan(option.minUpdateIntervalMillis)
        localOpt.setNeedDeviceDirect(true)

        clientOption = localOpt

        val client = LocationClient(AppContext.get())

        client.apply {
          //注册监听函数
          setLocOption(localOpt)
          registerLocationListener(locationListener)

          if (startTimeMillis < 0) {
            startTimeMillis = System.currentTimeMillis()
          }
          start()
        }

        baiduClient = client

        // No reconcile is needed here because the client was just built with this session's
        // interval.
        activeSessions.add(session)
      } else {
        activeSessions.add(session)
        reconcileClient()
      }
    }

    return session
  }

  override fun release() {
    synchronized(lock) {
      // Unregisters and stops the running client; does nothing when no client exists.
      baiduClient?.unRegisterLocationListener(locationListener)
      baiduClient?.stop()
      baiduClient = null
      clientOption = null
      // Sessions stopped after this find nothing to remove, and the shutdown they schedule finds
      // no client.
      activeSessions.clear()
    }
  }

  /**
   * Callers must hold lock, since it reads and changes activeSessions and the client.
   */
  private fun reconcileClient() {
    if (activeSessions.isEmpty()) {
      // Shutdown waits 400 ms and rechecks under lock, so a session started in that window keeps
      // the running client instead of forcing a rebuild.
      postOnMainThreadDelayed(Runnable {
        synchronized(lock) {
          if (activeSessions.isEmpty() && null != baiduClient) {
            baiduClient?.unRegisterLocationListener(locationListener)
            baiduClient?.stop()
            baiduClient = null
            clientOption = null
          }
        }
      }, 400L)
    } else {
      // The client polls at the shortest interval any live session asks for; for sessions asking
      // 1000 and 5000 ms, the scan span becomes 1000. The client is only reconfigured and
      // restarted when that value changes.
      val requestedInterval = activeSessions.map { it.option.minUpdateIntervalMillis }.min()
      // With no option set, 0 is used, so any real interval counts as a change.
      val currentInterval = clientOption?.scanSpan ?: 0
      if (requestedInterval != currentInterval) {
        clientOption?.scanSpan = requestedInterval
        baiduClient?.setLocOption(clientOption)
        // setLocOption alone is not relied on; the restart makes the client poll at the new span.
        baiduClient?.restart()
      }
    }
  }
}
