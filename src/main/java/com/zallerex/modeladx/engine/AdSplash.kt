/*
 * Runs a splash-ad session for a screen. loadSplash either fetches an ad remotely with a 15-second
 * timeout or reads one from AdxInfoCache, then hands the result or a fallback reason to the
 * SplashView. A wall-clock deadline drives a main-thread countdown loop that re-checks every 900
 * ms and closes the splash once time runs out. The deadline starts at load time plus 3000 ms, and
 * onSplashShown resets it to the shown ad's duration. Lifecycle callbacks pause the loop on stop,
 * re-check it on start, and cancel timers and subscriptions on destroy.
 */
package com.zallerex.modeladx.engine

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.dianping.networklog.Logan
import com.gojuno.koptional.Optional
import com.google.gson.Gson
import com.zallerex.android.app.androidApp
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.data.SplashReason
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.modeladx.http.DspRequest
import com.zallerex.modeladx.http.JsonParameter
import com.zallerex.utils.DeviceIdSource
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import java.util.Locale
import java.util.concurrent.TimeUnit

class AdSplash(
        private val context: Context,
        private val lifecycle: Lifecycle,
        private val splashView: SplashView
) : AdxDataSource(BusinessType.Zallerex, Placement.Splash), LifecycleObserver {
    /**
     * Wall-clock time in ms at which the splash must close. It stays 0 until loadSplash sets it.
     */
    private var splashDeadline = 0L
    private val handler: Handler
    private val disposables = CompositeDisposable()
    private var requestJson: String? = ""
    /**
     * Makes sure the countdown loop is started only once per instance, by whichever load path
     * reaches it first. onStart also checks it.
     */
    private var timerStarted = false
    /**
     * Set once an ad is handed to showSplash. Only after that does refreshSplash push countdown
     * values to the view.
     */
    private var splashVisible = false
    /**
     * Records which load path ran, so that closeSplash knows whether to send the request body
     * through the view.
     */
    private var isDsp = false

    init {
        lifecycle.addObserver(this)
        // Each delayed MSG_SPLASH_CHECK tick re-enters refreshSplash.
        handler = Handler(Looper.getMainLooper(), Handler.Callback {
            if (it.what == MSG_SPLASH_CHECK) {
                refreshSplash()
            }
            true
        })
    }

    fun loadSplash(jsonParameter: JsonParameter, dspConfig: String?) {
        Logan.w("launch--------Splash loadSplash Start${jsonParameter.isRequestDSP}", 3);
        Timber.d("start splash")
        // Both load paths get 3000 ms from now. onSplashShown later replaces this with the shown
        // ad's own duration.
        splashDeadline = System.currentTimeMillis() + SPLASH_TIMEOUT
        // Optional parameters that are absent get fixed defaults before the request is serialized
        // to JSON and kept in requestJson.
        val request = DspRequest(accu = 0, bundle = androidApp.packageName,
                carrier = "", connectionType = jsonParameter.connectionType ?: 4, ip = jsonParameter.ipAddress
                ?: "", gpid = "", o1 = "", orientation = 0,
                latitude = jsonParameter.latitude ?: 0.0, locale = Locale.getDefault().toString(),
                longitude = jsonParameter.longitude ?: 0.0, ua = jsonParameter.userAgent, um5 = jsonParameter.shaAndroidId,
                type = 1, ifa = jsonParameter.sha1_imei, sha1_imei = jsonParameter.sha1_imei, androidId = jsonParameter.md5AndroidId,
                md5_imei = jsonParameter.md5_imei, height = jsonParameter.adHeight, width = jsonParameter.adWidth)
        requestJson = Gson().toJson(request)
        if (jsonParameter.isRequestDSP) {
            isDsp = true
            val startTime = System.currentTimeMillis()
            // On success, an empty result or a deadline that has already passed gets a fallback
            // reason, the countdown starts once, and showSplashOrClose decides whether to show or
            // close. An error or the 15-second timeout shows an expired fallback and closes.
            val subscribe = requestRemoteAndCache(requestJson ?: "", dspConfig)
                    .timeout(15, TimeUnit.SECONDS)
                    .doOnSubscribe {
                        splashView.onRequestStart()
                    }
                    .subscribe({
                        Logan.w("launch--------Splash loadSplash Success End${jsonParameter.isRequestDSP}", 3);
                        val info = it.toNullable()
                        splashView.updateInfo(info)
                        if (info == null) {
                            splashView.showFallback(SplashReason.empty(), true)
                        } else if (remainingMillis() < 0) {
                            splashView.showFallback(SplashReason.expired(), true)
                        }
                        if (!timerStarted) {
                            timerStarted = true
                            refreshSplash()
                        }
                        Timber.d("adRequest-------->${System.currentTimeMillis() - startTime}")
                        showSplashOrClose(it, true)
                    }, {
                        Logan.w("launch--------Splash loadSplash Error End${jsonParameter.isRequestDSP}", 3);
                        Timber.d(it)
                        splashView.showFallback(SplashReason.expired(), true)
                        closeSplash()
                    })

            // Kept so that onDestroy can cancel a request that is still in flight.
            disposables.add(subscribe)
        } else {
            isDsp = false
            Logan.w("launch--------Splash loadSplash Start${jsonParameter.isRequestDSP}", 3);
            // Cache path: a missing ad closes at once, and an outdated ad is cleared from the
            // cache and closes. A usable ad starts the countdown before it is shown, so
            // showIfRemaining sees the fresh deadline.
            val info = AdxInfoCache.get().toNullable()
            splashView.updateInfo(info)
            if (info == null) {
                splashView.showFallback(SplashReason.noCache(), false)
                closeSplash()
            } else {
                if (info.isOutdated()) {
                    splashView.showFallback(SplashReason.outdated(), false)
                    AdxInfoCache.clear()
                    closeSplash()
                } else {
                    if (!timerStarted) {
                        timerStarted = true
                        refreshSplash()
                    }
                    showCachedSplash(info)
                }
            }
            Logan.w("launch--------Splash loadSplash  End${jsonParameter.isRequestDSP}", 3);
        }
    }

    private fun sendRequestJson() {
        splashView.onRequestStart()
        splashView.sendRequest(requestJson ?: "")
    }

    /**
     * For example, a splashDuration of 5000 moves the deadline to 5000 ms from now, and
     * refreshSplash immediately reschedules the loop against it. An ad with promiseShow also
     * clears the cache.
     */
    fun onSplashShown(adxInfo: AdxInfo, splashDuration: Long) {
        Timber.d("on splash show ${adxInfo.id}, duration:$splashDuration")
        splashDeadline = System.currentTimeMillis() + splashDuration
        refreshSplash()
        if (adxInfo.promiseShow) {
            AdxInfoCache.clear()
        }
    }

    private fun requestRemoteAndCache(requestBody: String, dspConfig: String?): Single<Optional<AdxInfo>> {
        // SplashCacheMapper only logs the result and passes it through unchanged.
        return fetchAdxInfoForDsp(requestBody, dspConfig).map(SplashCacheMapper.instance)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {
        Timber.d("splash on stop")
        // Stops ticks while the screen is stopped. The deadline keeps running on the wall clock,
        // so onStart may find it already past and close.
        handler.removeMessages(MSG_SPLASH_CHECK)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        // Before loadSplash the deadline is 0. refreshSplash would then see a negative remainder
        // and close straight away.
        if (!timerStarted) {
            return
        }
        Timber.d("check splash  time on start")
        refreshSplash()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        handler.removeMessages(MSG_SPLASH_CHECK)
        // Clearing the disposables drops the subscription, so a late response does not reach the
        // view.
        disposables.clear()
    }

    private fun showCachedSplash(info: AdxInfo) {
        Timber.d("show cached splash  ad ${info.id}")
        Logan.w("launch--------Splash showCachedSplash  Start", 3);
        showIfRemaining(info, false)
        Logan.w("launch--------Splash showCachedSplash  End", 3);
    }

    private fun showSplashOrClose(adxInfo: Optional<AdxInfo>, fromRemote: Boolean) {
        Timber.d("show splash if not empty")
        Logan.w("launch--------Splash showSplashOrClose Start", 3);
        val info = adxInfo.toNullable()
        if (info == null) {
            splashView.showFallback(SplashReason.empty(), true)
        }
        // An outdated ad closes here without a fallback call, unlike the cache path in loadSplash.
        if (info == null || info.isOutdated()) {
            Timber.d("splash ad is empty or outdated ${info?.id}" + " ")

            closeSplash()
        } else {
            showIfRemaining(info, fromRemote)
        }
        Logan.w("launch--------Splash showSplashOrClose End", 3);
    }

    private fun showIfRemaining(info: AdxInfo, fromRemote: Boolean) {
        // When time is up nothing is shown. Closing is left to the countdown loop or the caller.
        if (remainingMillis() > 0) {
            Timber.d("show splash ${info.id}")
            showSplashView(info)
        }
    }

    private fun showSplashView(info: AdxInfo) {
        Timber.d("show splash view")
        splashVisible = true
        splashView.showSplash(info)
    }


    private fun refreshSplash() {
        // Removing any pending tick first keeps at most one tick queued, even when this is called
        // from onStart or onSplashShown between ticks.
        handler.removeMessages(MSG_SPLASH_CHECK)
        val remains = remainingMillis()
        Timber.d("splash remains: %s", remains)
        if (remains > 0) {
            if (splashVisible) {
                Timber.d("show remains: %s", remains)
                splashView.showCountdown(remains)
            }
            // Example: with a 3000 ms deadline, ticks see about 3000, 2100, 1200 and 300 ms left,
            // then about -600, which closes the splash.
            handler.sendEmptyMessageDelayed(MSG_SPLASH_CHECK, 900)
        } else {
            closeSplash()
        }
    }

    private fun closeSplash() {
        Timber.d("close splash view")
        handler.removeMessages(MSG_SPLASH_CHECK)
        // Only the cache path hands the serialized request to the view on close. The remote path
        // already used it for its own fetch.
        if (!isDsp) {
            sendRequestJson()
        }
        splashView.hideSplash()
        Logan.w("launch--------Splash endSplash", 3);
    }

    /**
     * Negative once the deadline has passed.
     */
    private fun remainingMillis() = splashDeadline - System.currentTimeMillis()

    /**
     * For example, a GIF whose duration() is 5000 gives 5000, one whose duration() is 1200 gives
     * 3000, and any non-GIF or null drawable gives 3000.
     */
    fun splashDuration(drawable: Drawable?) =
            Math.max(SPLASH_TIMEOUT, if (drawable is GifDrawable) {
                drawable.duration()
            } else SPLASH_TIMEOUT)

    companion object {
        private const val SPLASH_TIMEOUT = 3000L
        private const val MSG_SPLASH_CHECK = 10001
    }

    /**
     * Receives every visible effect of the session. AdSplash itself only decides timing and which
     * call to make.
     */
    interface SplashView {
        fun showCountdown(remains: Long)
        fun updateInfo(info: AdxInfo?)
        fun showFallback(reason: String, fromRemote: Boolean)
        fun showSplash(info: AdxInfo)
        fun hideSplash()
        fun onRequestStart()
        fun sendRequest(requestBody: String)
    }
}
