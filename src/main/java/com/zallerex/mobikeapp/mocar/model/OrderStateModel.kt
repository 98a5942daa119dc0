/*
 * Singleton that holds order state as LiveData for screens to observe. initStateCurrent fetches
 * the init state and posts the booking, order summary, display type and new-user flag. It sets
 * loadingData to true and false around that request. Logging out, or an init error with status
 * code 250, posts null for booking, summary and display type. submitOrder posts a coupon amount
 * preview to couponData, and serverTimeDiff keeps the offset between server and device clocks.
 */
package com.zallerex.mobikeapp.mocar.model

import android.arch.lifecycle.MutableLiveData
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.mocar.api.MocarApi
import com.zallerex.mobikeapp.mocar.api.MocarApiHolder
import com.zallerex.mobikeapp.mocar.data.MocarCouponData
import com.zallerex.mobikeapp.mocar.data.MocarInitStateResponse
import com.zallerex.mobikeapp.mocar.data.MocarOrderSummary
import com.zallerex.mobikeapp.mocar.data.UserMocarBooking
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Completable
import timber.log.Timber

object OrderStateModel {

    /**
     * Turns the integer displayType from the init response into the state the screen shows.
     */
    enum class DisplayType(val value: Int) {
        UNKNOWN(0),
        NORMAL(1),
        ID_NEED_UPLOAD(2),
        ID_VERIFY_FAILED(3),
        LICENSE_NEED_UPLOAD(4),
        LICENSE_VERIFY_FAILED(5),
        ID_VERIFYING(6),
        DEPOSIT_NEED_PAY(7),
        DEPOSIT_REFUNDING(8);

        companion object {
            /**
             * Linear scan of values(). A null or unmatched code gives UNKNOWN, so fromCode(7) is
             * DEPOSIT_NEED_PAY and fromCode(42) is UNKNOWN.
             */
            fun fromCode(code: Int?): DisplayType {
                for (displayType in values()) {
                    if (code != null && displayType.value == code) {
                        return displayType
                    }
                }

                return UNKNOWN
            }
        }
    }

    /**
     * title is a user-facing label, and UNKNOWN keeps the empty default.
     */
    enum class OrderStatus(val value: Int, val title: String = "") {
        STARTED(0, "用车中"),
        NEED_PAY(1, "支付车费"),
        CANCELED(2, "已取消"),
        COMPLETE(3, "完成"),
        REFUND(4, "退款"),
        PAYED(5, "行程结束"),
        UNKNOWN(6, "");

        companion object {
            /**
             * Same lookup as DisplayType.fromCode, so fromCode(5) gives PAYED and null gives
             * UNKNOWN.
             */
            fun fromCode(code: Int?): OrderStatus {
                for (orderStatus in values()) {
                    if (code != null && orderStatus.value == code) {
                        return orderStatus
                    }
                }

                return UNKNOWN
            }
        }
    }

    /**
     * Every write here goes through postValue, so these can be updated from any thread and
     * observers get the latest value on the main thread.
     */
    val bookingData = MutableLiveData<UserMocarBooking>()
    val orderSummaryData = MutableLiveData<MocarOrderSummary>()
    val displayTypeData = MutableLiveData<DisplayType>()
    val newUserData = MutableLiveData<Boolean>()
    val loadingData = MutableLiveData<Boolean>()
    val couponData = MutableLiveData<MocarCouponData>()

    /**
     * Server time minus device time in milliseconds, and it stays 0 until a booking with a
     * timestamp arrives. For example, server 1000 and device 400 give 600.
     */
    var serverTimeDiff: Long = 0L
        private set

    init {
        // Whenever the session reports logged out, the order state is wiped so later observers do
        // not see the previous user's booking.
        api.userSession.isLoggedInObservable.subscribe {
            if (!it) clearState()
        }
    }

    /**
     * Nothing runs until subscribed. Loading is posted true on subscribe and false in doFinally,
     * which covers success, error and dispose. After handleInitError the error still reaches the
     * subscriber.
     */
    fun initStateCurrent(): Completable {
        return observeMainSingle(MocarApi.getInitState())
                .doOnSuccess { applyInitState(it) }.doOnError { handleInitError(it) }
                .doFinally { loadingData.postValue(false) }
                .doOnSubscribe { loadingData.postValue(true) }
                .toCompletable()
    }

    /**
     * Only requests a coupon amount preview with the optional coupon id and integer and posts it
     * to couponData. Failures are shown as a toast and leave couponData unchanged.
     */
    fun submitOrder(couponId: String? = null, integer: Int? = null) {
        MocarApiHolder.getApi().previewCouponAmount(couponId, integer).subscribe({
            couponData.postValue(it)
        }, {
            ErrorHandler.showErrorToast(it)
        })
    }

    /**
     * Leaves newUserData, loadingData and couponData untouched.
     */
    fun clearState() {
        bookingData.postValue(null)
        orderSummaryData.postValue(null)
        displayTypeData.postValue(null)
    }

    /**
     * Skips null, the empty sentinel and a zero currentTime. Otherwise a missing timestamp would
     * set the diff to about minus the device clock.
     */
    fun updateServerTimeDiff(booking: UserMocarBooking?) {
        if (booking != null && booking != UserMocarBooking.empty && booking.currentTime != 0L) {
            serverTimeDiff = booking.currentTime - System.currentTimeMillis()
            Timber.d("serverTimeDiff is updated to $serverTimeDiff")
        }
    }

    /**
     * The diff is assigned synchronously before the posts dispatch, so booking observers already
     * read the new offset.
     */
    private fun applyInitState(response: MocarInitStateResponse) {
        val booking = response.data.userCarBooking
        updateServerTimeDiff(booking)
        bookingData.postValue(booking)
        orderSummaryData.postValue(response.data.carOrderSummary)
        displayTypeData.postValue(DisplayType.fromCode(response.data.displayType))
        newUserData.postValue(response.data.isNew)
    }

    /**
     * Only status 250 clears state, and any other error keeps the last posted values.
     */
    private fun handleInitError(it: Throwable) {
        if (it is ApiStatusCodeException && it.code == 250) {
            clearState()
        }
    }
}
