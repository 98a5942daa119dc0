/*
 * Fetches an ad for the HomeDialog placement through the AdxDataSource parent and hands it to the
 * Listener, with its state tied to an Android lifecycle. onFirstShow marks the dialog visible and
 * starts the request. A non-empty, non-outdated ad is shown at once only if the lifecycle is at
 * least STARTED and the dialog is showing; otherwise it waits in savedInfos until showIfCached.
 * The request is cancelled on ON_DESTROY.
 */
package com.zallerex.modeladx.engine

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import com.gojuno.koptional.Optional
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.AdxInfo
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

class AdDialog(
    private val listener: Listener?,
    business: BusinessType,
    private val lifecycle: Lifecycle
) : AdxDataSource(business, Placement.HomeDialog), LifecycleObserver {

    private var showing = false

    private var requesting = false

    /**
     * Reset to zero on ON_CREATE and raised in showAd; once it is above zero, showAd shows
     * nothing.
     */
    private var shownCount = 0

    private val disposables = CompositeDisposable()

    init {
        lifecycle.addObserver(this)
    }

    fun onFirstShow() {
        Timber.d("ad dialog onFirstShow")
        showing = true
        // onLoadStart fires when the request is subscribed, before any result arrives; the
        // subscription is kept so that onDestroy can cancel it.
        disposables.add(requestAd().doOnSubscribe { listener?.onLoadStart() }.subscribe(
            { opt ->
                listener?.onEventId(opt.let { it.toNullable()?.recordInfo?.eventId })
                showFromCache(opt)
            },
            {
                listener?.onEventId(null)
                Timber.d(it)
            }
        ))
    }

    fun onHide() {
        Timber.d("ad dialog onHide")
        showing = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun onCreate() {
        shownCount = 0
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // clear disposes the pending request so no listener callback runs after destroy, while the
        // container stays reusable.
        disposables.clear()
    }

    fun showIfCached() {
        Timber.d("show dialog ad if not empty")
        val adxInfo = savedInfos[Placement.HomeDialog.label]
        if (adxInfo != null) {
            if (!adxInfo.isOutdated()) {
                showWindow(adxInfo)
                savedInfos.clear()
            } else Timber.d("dialog ad ${adxInfo.id} is outdated")
        }
    }

    // The flag is raised as soon as the request is built and cleared once a result arrives
    private fun requestAd(): Single<Optional<AdxInfo>> {
        requesting = true
        return super.fetchAdxInfo().map {
            requesting = false
            it
        }
    }

    private fun showFromCache(adxInfo: Optional<AdxInfo>) {
        Timber.d("show dialog ad if not empty")
        val ad = adxInfo.toNullable()
        if (ad != null) {
            if (!ad.isOutdated()) {
                showAd(ad, false)
            } else Timber.d("dialog ad ${ad.id} is outdated")
        }
    }

    private fun showAd(adxInfo: AdxInfo, isCache: Boolean) {
        Timber.d("show dialog ad: ${adxInfo.id}, ${adxInfo.name}, isCache:$isCache, showing:$showing, dialogShowed:$shownCount")
        if (shownCount > 0) return
        // Example: with shownCount 0, state RESUMED and showing true, the ad is shown and
        // shownCount becomes 1; in state CREATED it is saved instead.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && showing) {
            shownCount++
            showWindow(adxInfo)
            savedInfos.clear()
        } else {
            // Not visible yet: keep the ad until showIfCached is called
            savedInfos.put(Placement.HomeDialog.label, adxInfo)
        }
    }

    private fun showWindow(adxInfo: AdxInfo) {
        Timber.d("show dialog window: ${adxInfo.id}")
        listener?.onShowWindow(adxInfo)
    }

    interface Listener {
        fun onShowWindow(adxInfo: AdxInfo)
        fun onEventId(eventId: Long?)
        fun onLoadStart()
    }
}
