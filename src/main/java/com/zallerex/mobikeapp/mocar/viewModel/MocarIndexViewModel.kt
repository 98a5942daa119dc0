/*
 * Backs the car index screen. It fetches one ad on creation, loads parking detail, and creates
 * bookings, publishing results through LiveData. The loading counter lives in an AtomicInteger and
 * is published with postValue, so startLoad and stopLoad can run on any thread. Request
 * subscriptions are collected in disposables and disposed in onCleared, and a successful booking
 * is handed to OrderStateModel.
 */
package com.zallerex.mobikeapp.mocar.viewModel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.mobikeapp.mocar.api.MocarApi
import com.zallerex.mobikeapp.mocar.data.MocarParkingDetail
import com.zallerex.mobikeapp.mocar.data.UserMocarBooking
import com.zallerex.mobikeapp.mocar.model.OrderStateModel
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.engine.SingleSpotAd
import com.zallerex.modeladx.http.AdxInfo
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import timber.log.Timber
import java.util.concurrent.atomic.AtomicInteger

class MocarIndexViewModel : ViewModel() {
    val loadCount = MutableLiveData<Int?>()
    val adxInfo = MutableLiveData<AdxInfo>()
    val parkingDetail = MutableLiveData<MocarParkingDetail?>()
    private val adxLoader = SingleSpotAd(BusinessType.MotorCar)
    private val disposables = CompositeDisposable()
    private val loads = AtomicInteger()
    /**
     * Sent as the channel on every parking detail request.
     */
    private val channelId = "0"

    init {
        // The ad fetch starts as soon as the view model is built; its subscription is reported as
        // a banner request, and errors are only logged.
        adxLoader.fetch()
                .doOnSubscribe(BannerRequestReporter)
                .subscribe(Consumer {
                    // An empty ad result leaves adxInfo unchanged.
                    if (it.toNullable() == null) return@Consumer
                    adxInfo.postValue(it.toNullable())
                }, ErrorLogger)
    }

    private fun startLoad() {
        // Counts in loads, not from the last delivered value, so calls made before a pending
        // postValue is applied each count.
        val next = loads.incrementAndGet()
        Timber.i("startLoad to $next")
        loadCount.postValue(next)
    }

    private fun stopLoad() {
        // Each stopLoad pairs with a startLoad through doFinally, so for example two overlapping
        // requests post 1, 2, 1, 0.
        val next = loads.decrementAndGet()
        Timber.i("stopLoad to $next")
        loadCount.postValue(next)
    }

    fun clearParkingDetail() {
        parkingDetail.postValue(null)
    }

    /**
     * The map only posts the detail as a side effect, and ignoreElement turns the result into a
     * Completable that just signals completion or failure.
     */
    fun requestParkingDetail(cityCode: String, parkType: Int) = MocarApi.getParkingDetail(channelId, cityCode, parkType)
            .map { parkingDetail.postValue(it.data) }
            .ignoreElement()
            .doFinally { stopLoad() }
            .doOnSubscribe { disposables.add(it);startLoad() }

    /**
     * On success the booking is stored in OrderStateModel before it reaches the caller's
     * subscriber.
     */
    fun createBooking(parkingID: String, carId: String, location: Location): Single<UserMocarBooking> = MocarApi.createBooking(parkingID, carId, location)
            .doFinally { stopLoad() }
            .doOnSubscribe { disposables.add(it);startLoad() }
            .doOnSuccess(BookingSaver)

    override fun onCleared() {
        // Uses setValue rather than postValue, so observers see null right away; this needs the
        // main thread, where onCleared runs.
        loadCount.value = null
        parkingDetail.value = null
        disposables.dispose()
        disposables.clear()
    }

    /**
     * Stateless singletons, so the same instance is reused on every subscription.
     */
    private object BannerRequestReporter : Consumer<Disposable> {
        override fun accept(t: Disposable) = reportBannerRequest(t)
        private fun reportBannerRequest(subscription: Disposable) {
            // The disposable is ignored; only a request action for the main page banner is
            // reported.
            AdxTracker.reportAdxSpotAction(Placement.Banner, null, FrontEnd.ActionType.REQUEST,
                    FrontEnd.PageName.MAIN_PAGE, FrontEnd.EntityType.BANNER, FrontEnd.BizType.MOCAR)
        }
    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) = logError(t)
        private fun logError(e: Throwable) {
            Timber.d(e)
        }
    }

    private object BookingSaver : Consumer<UserMocarBooking> {
        override fun accept(booking: UserMocarBooking) {
            // The server time difference is updated first, then the booking is published.
            OrderStateModel.updateServerTimeDiff(booking)
            OrderStateModel.bookingData.value = booking
        }

    }
}
