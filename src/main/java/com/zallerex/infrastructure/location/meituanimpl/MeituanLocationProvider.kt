/*
 * Adapts a Meituan device locator to the app's LocationProvider. Every start call returns a
 * LocationSubscription and shares one timer-driven loader, which is created on the first start.
 * Each fix the loader delivers is converted into the app's Location. On the main thread it is
 * pushed to a preference-backed subject, to the current locationMaybe emitter and to a
 * notification subject. The set of live subscriptions is guarded by lock and sets the loader's
 * delivery interval to the smallest one requested. When the last subscription stops, the loader is
 * torn down after 400 ms unless a new start arrives first.
 */
package com.zallerex.infrastructure.location.meituanimpl

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.Loader
import com.meituan.android.common.locate.LocationLoaderFactory
import com.meituan.android.common.locate.DeviceLocator
import com.meituan.android.common.locate.DeviceLocatorFactory
import com.meituan.android.common.locate.LocationLoaderFactoryImpl
import com.meituan.android.common.locate.loader.LocationConfigMap
import com.meituan.android.common.locate.util.LocationUtils
import com.zallerex.android.app.AppContext
import com.zallerex.android.os.MainThread
import com.zallerex.infrastructure.location.AreaCodeLookup
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationClientOption2
import com.zallerex.infrastructure.location.LocationProvider
import com.zallerex.infrastructure.location.Stoppable
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.rxjava.OptionalSubject
import com.zallerex.rxjava.PreferenceSubject
import com.zallerex.rxjava.observeMain
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import timber.log.Timber

class MeituanLocationProvider(
    val preferenceFn: String,
    private val meituanOkHttpClient: HttpClientProvider
) : LocationProvider {
    /**
     * Built from the constructor's preference name and this key, with LocationConverter, which
     * marks values stale and revalidates them.
     */
    private val locationSubject = PreferenceSubject(preferenceFn,
        "MeituanLocationProvider.location", Location, LocationConverter)

    override val locationStream: PreferenceSubject<Location> = locationSubject

    /**
     * Each subscription to locationMaybe overwrites this field, so only the most recent subscriber
     * receives loader results.
     */
    private var emitter: ObservableEmitter<Location>? = null
    override val locationMaybe: Observable<Location> =
        Observable.create<Location> { emitter ->
            this.emitter = emitter
        }.observeMain()

    private val notificationSubject = OptionalSubject<Notification<Location>>()

    /**
     * Read and changed only while holding lock, including inside the delayed shutdown runnable.
     */
    private val subscriptions = HashSet<LocationSubscription>()
    private var locator: DeviceLocator
    /**
     * Holds the deliverInterval of the current loader and is null whenever loader is null.
     */
    private var locationConfig: LocationConfigMap? = null
    private var loader: Loader<android.location.Location>? = null
    private var loaderFactory: LocationLoaderFactoryImpl
    private var context: Context = AppContext.get()
    private val lock = Any()

    init {
        // The locator must exist before the loader factory below wraps it. getSdkName falls back
        // to an empty string.
        locator = DeviceLocatorFactory().create(context, meituanOkHttpClient.getHttpClient(), getSdkName(context), 1)
        loaderFactory = LocationLoaderFactoryImpl(locator)

        LocationUtils.setChannel(LocationUtils.CHANNEL.MEITUAN)
        // A failed cache warm-up is only printed, so construction still succeeds.
        try {
            com.meituan.android.common.locate.provider.LocationCacheWarmer.getInstance(context).warmUp()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private var lastRequestTime: Long = -1
    /**
     * A null fix from the loader is ignored entirely.
     */
    private val loadListener: Loader.OnLoadCompleteListener<android.location.Location> =
        Loader.OnLoadCompleteListener<android.location.Location> { loader, location ->
            if (location != null) {

                var adCode: String? = null
                var city: String? = null
                var country: String? = null
                // Without extras, adCode, city and country all stay null.
                if (location.extras != null) {
                    adCode = location.extras?.getString("adcode")
                    city = location.extras?.getString("city")
                    country = location.extras?.getString("country")
                }

                var district: String? = null
                // The district is resolved only from a non-empty adcode; otherwise it stays null.
                if (adCode != null && adCode.isNotEmpty()) {
                    district = AreaCodeLookup.getAreaCode(adCode)
                } else {
                    Timber.d("meituan cityCode is empty")
                }

                // A fix inside China is tagged GCJ02 with flag "0", and any other fix is tagged
                // WGS84 with "1".
                val isInsideChina = isInsideChina(location)
                // The time field is the delivery time from System.currentTimeMillis(), not the
                // fix's own timestamp.
                val converted = Location(
                    location.latitude,
                    location.longitude,
                    if (isInsideChina) CoordinateType.GCJ02 else CoordinateType.WGS84,
                    location.speed.toDouble(),
                    location.bearing.toDouble(),
                    location.accuracy.toDouble(),
                    if (isInsideChina) "0" else "1",
                    country,
                    city,
                    "",
                    false,
                    System.currentTimeMillis().toDouble(),
                    district,
                    "MEITUAN",
                    adCode,
                    "",
                    location.altitude
                ).let(LocationServices::validate)
                // All three outputs get the same converted value in one main-thread block.
                MainThread.runOnMainThread {
                    locationSubject.setValue(converted)
                    emitter?.onNext(converted)

                    notificationSubject.setValue(Notification.createOnNext(converted))
                }
            }
        }

    fun isInsideChina(location: android.location.Location): Boolean {
        return LocationUtils.isInsideChina(location)
    }

    /**
     * Its option is fixed at construction and is read by updateDeliverInterval to pick the
     * interval.
     */
    inner class LocationSubscription(
        opt: LocationClientOption2
    ) : Stoppable {
        var option: LocationClientOption2 = opt
            private set

        /**
         * A repeated stop removes nothing but still recomputes the interval, and on an empty set
         * it schedules another delayed shutdown.
         */
        override fun stop() {
            synchronized(lock) {
                subscriptions.remove(this)
                updateDeliverInterval()
            }
        }
    }

    /**
     * Leaves the loader and subscriptions running.
     */
    override fun stopLocating() {
        // Re-emits the cached location, if any, with a tiny latitude offset so observers see a new value.
        val location = locationSubject.getValue() ?: return
        locationSubject.setValue(location.copy(latitude = location.latitude + 1e-9f))
    }

    override fun start(option: LocationClientOption2): LocationSubscription {
        val subscription = LocationSubscription(option)
        synchronized(lock) {
            // For example, with one subscription at 5000 ms, a new start at 1000 ms takes the else
            // branch. The smallest interval becomes 1000, which differs from 5000, so the loader
            // restarts at 1000.
            if (loader == null) {
                locationConfig = LocationConfigMap()
                locationConfig?.setValue("deliverInterval", option.minUpdateIntervalMillis.toString())
                loader = loaderFactory.createLoader(context, LocationLoaderFactory.LoadStrategy.timer, locationConfig)
                loader?.registerListener(8, loadListener)
                loader?.startLoading()
                this.subscriptions.add(subscription)
            } else {
                this.subscriptions.add(subscription)
                updateDeliverInterval()
            }
        }
        return subscription
    }

    /**
     * The subscription set is not cleared, so a later start builds a fresh loader from its own
     * option alone while older subscriptions stay counted.
     */
    override fun release() {
        synchronized(lock) {
            // Stops the loader and unregisters its listener, releasing it.
            stopLoader()
        }
    }

    /**
     * Changes the interval by replacing the whole loader: stop, new config, new loader, and the
     * same listener registered again.
     */
    private fun restartLoader(deliverInterval: Int) {
        stopLoader()
        locationConfig = LocationConfigMap()
        locationConfig?.setValue("deliverInterval", deliverInterval.toString())
        loader = loaderFactory.createLoader(context, LocationLoaderFactory.LoadStrategy.timer, locationConfig)
        loader?.registerListener(8, loadListener)
        loader?.startLoading()
    }

    /**
     * With no loader, the calls are skipped and both fields are simply nulled.
     */
    private fun stopLoader() {
        loader?.unregisterListener(loadListener)
        loader?.stopLoading()
        loader = null
        locationConfig = null
    }

    private fun updateDeliverInterval() {
        if (subscriptions.isEmpty()) {
            // The 400 ms delay lets a start that arrives right after the last stop keep the
            // running loader. The runnable rechecks both conditions under lock before stopping.
            MainThread.postOnMainThreadDelayed(Runnable {
                synchronized(lock) {
                    if (subscriptions.isEmpty() && loader != null) {
                        stopLoader()
                    }
                }
            }, 400L)
        } else {
            // The loader delivers at the shortest interval any subscription asked for.
            val smallest = subscriptions.map { it.option.minUpdateIntervalMillis }.min() ?: 0
            // A null config, as after release, makes old 0, so any nonzero smallest interval
            // rebuilds the loader. For example, smallest 2000 against a stored "5000" restarts it.
            val old = locationConfig?.getValue("deliverInterval")?.toInt() ?: 0
            if (smallest != old) restartLoader(smallest)
        }
    }

    /**
     * Reads the "MeituanlocationSdk" manifest meta-data string. Missing metadata, a missing key or
     * a lookup exception leaves the empty string.
     */
    private fun getSdkName(context: Context): String {
        var sdkName = ""
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            if (appInfo?.metaData != null) {
                sdkName = appInfo.metaData.getString("MeituanlocationSdk", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sdkName
    }
}
