/*
 * Holds one trip order's details as decoded from a JSON API response wrapped in ApiResponse, and
 * derives values for display from those raw fields. fromJson parses the wrapper through
 * TripDetailBeanToken and returns only its data payload. Read-only properties turn raw fields into
 * location points, an end type and a carpool state. They also compute durations lazily from
 * currentTime against a stored timestamp, keeping each non-zero result in a private cache field.
 * Changing status afterwards, through updateStatus or the public setter, does not clear those
 * caches.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.zallerex.mobikeapp.car.api.response.carpool.CarPoolProposal
import com.zallerex.mobikeapp.car.api.response.carpool.CompanionInfo
import com.zallerex.mobikeapp.car.api.response.taxi.TaxiInfo
import com.zallerex.mobikeapp.car.trip.CarpoolTripState
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.TripEndType
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.net.base.ApiResponse

/**
 * Keys absent from the JSON keep the constructor defaults: null for most fields, 0 for cancelType
 * and payType, and TYPE_NONE for type.
 */
data class TripDetailBean(
    @SerializedName("orderId")
    var orderId: String? = null,
    @SerializedName("status")
    var status: Int? = null,
    @SerializedName("bizType")
    var bizType: Int? = null,
    @SerializedName("driverInfo")
    val driverInfo: DriverInfo? = null,
    @SerializedName("feeInfo")
    val feeInfo: TripDetailFeeInfo? = null,
    @SerializedName("timeLinePoList")
    val timeLinePoList: MutableList<Any>? = null,
    @SerializedName("paymentPoList")
    val paymentPoList: MutableList<TripDetailPaymentPoItem>? = null,
    @SerializedName("payId")
    val payId: String? = null,
    @SerializedName("planStartPlace")
    val planStartPlace: String? = null,
    @SerializedName("planStartLng")
    val planStartLng: Double? = null,
    @SerializedName("planStartLat")
    val planStartLat: Double? = null,
    @SerializedName("planEndLng")
    val planEndLng: Double? = null,
    @SerializedName("planEndLat")
    val planEndLat: Double? = null,
    @SerializedName("planEndPlace")
    val planEndPlace: String? = null,
    @SerializedName("orderCreateTime")
    var orderCreateTime: Long? = null,
    @SerializedName("bookTime")
    var bookTime: Long? = null,
    @SerializedName("currentTime")
    val currentTime: Long? = null,
    @SerializedName("waitConfigTime")
    var waitConfigTime: Int? = null,
    @SerializedName("readyTime")
    var readyTime: Long? = null,
    @SerializedName("title")
    val title: TripDetailTitle? = null,
    @SerializedName("costUrl")
    val costUrl: String? = null,
    @SerializedName("customerServiceUrl")
    val customerServiceUrl: String? = null,
    @SerializedName("customerPhone")
    val customerPhone: String? = null,
    @SerializedName("refreshInterval")
    val refreshInterval: Int? = null,
    @SerializedName("driverInfoInterval")
    val driverInfoInterval: Int? = null,
    @SerializedName("personNum")
    val personNum: Int? = null,
    @SerializedName("comment")
    val comment: String? = null,
    @SerializedName("joinable")
    val joinable: Int? = null,
    @SerializedName("cancelReason")
    val cancelReason: String? = null,
    /**
     * 取消原因链接
     */
    @SerializedName("cancelReasonUrl")
    val cancelReasonUrl: String? = null,
    @SerializedName("cancelType")
    val cancelType: Int? = 0,
    @SerializedName("payType")
    var payType: Int? = 0,
    /**
     * 获取取消原因接口地址
     */
    @SerializedName("cancelUrl")
    val cancelUrl: String? = null,
    /**
     * 创建取消单接口地址
     */
    @SerializedName("cancelCreateUrl")
    val cancelCreateUrl: String? = null,
    /**
     * 同乘信息
     */
    @SerializedName("companionInfo")
    val companionInfo: CompanionInfo? = null,
    /**
     * 拼车提案信息
     */
    @SerializedName("carpoolProposal")
    val carpoolProposal: CarPoolProposal? = null,
    @SerializedName("taxiInfo")
    val taxiInfo: TaxiInfo? = null,
    @SerializedName("type")
    val type: Int = TYPE_NONE,
) {

    companion object {
        const val TYPE_ONE = 1

        const val TYPE_TWO = 2

        const val TYPE_NONE = 0

        /**
         * Expects the whole wrapped response rather than the bare bean. Returns null for null or
         * blank input, for a parse exception (after printing its stack trace), or when the wrapper
         * carries no data.
         */
        fun fromJson(data: String?): TripDetailBean? {
            if (data.isNullOrBlank()) return null
            var apiResponse: ApiResponse<TripDetailBean>? = null
            try {
                // A new Gson instance is built on each call, and the token supplies the full
                // generic ApiResponse<TripDetailBean> type that type erasure would otherwise lose.
                apiResponse = Gson().fromJson(data, TripDetailBeanToken().type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return apiResponse?.data
        }

        /**
         * Four cancel codes collapse into Canceled and three result codes into ShowResult, while
         * null or any code not listed here gives UnKnown.
         */
        fun toCarpoolTripState(status: Int?): CarpoolTripState {
            return when (status) {
                TripConstants.INIT -> CarpoolTripState.Init
                TripConstants.SHOW_PAY -> CarpoolTripState.ShowPay
                TripConstants.PAYING -> CarpoolTripState.Paying
                TripConstants.NEED_PAY -> CarpoolTripState.NeedPay
                TripConstants.NEED_CONFIRM -> CarpoolTripState.NeedConfirm
                TripConstants.CANCELED, TripConstants.CANCELED_R, TripConstants.CANCELED_Q, TripConstants.CANCELED_S -> CarpoolTripState.Canceled
                TripConstants.SHOW_RESULT_T, TripConstants.SHOW_RESULT_U, TripConstants.SHOW_RESULT_V -> CarpoolTripState.ShowResult
                else -> CarpoolTripState.UnKnown
            }
        }
    }

    // Zero marks a duration as not yet computed, so a result of exactly 0 is recomputed on every
    // read.
    private var orderDurationCache: Long = 0
    private var waitDurationCache: Long = 0
    private var bookDurationCache: Long = 0
    private var startPoint: LocationPoint = LocationPoint(0.0, 0.0, "")
    private var endPoint: LocationPoint = LocationPoint(0.0, 0.0, "")

    // Builds a new point on every read, with latitude first. Missing coordinates become 0.0 and a
    // missing place becomes an empty address.
    val planStartPoint: LocationPoint
        get() = LocationPoint(
            this.planStartLat ?: 0.0,
            this.planStartLng ?: 0.0,
            address = this.planStartPlace ?: ""
        )

    val planEndPoint: LocationPoint
        get() = LocationPoint(
            this.planEndLat ?: 0.0,
            this.planEndLng ?: 0.0,
            address = this.planEndPlace ?: ""
        )

    // Delegates the mapping to TripConstants, so null or unknown statuses are handled there.
    val tripEndType: TripEndType
        get() = TripConstants.INSTANCE.toTripEndType(status)

    val bookDuration: Long
        get() {
            // Once a non-zero value is stored it is kept, so later reads return the same number
            // even if bookTime is reassigned.
            if (bookDurationCache == 0L) {
                bookDurationCache = ApiResponse.remainingWait(currentTime ?: 0, bookTime ?: 0)
            }
            return bookDurationCache
        }

    val orderDuration: Long
        get() {
            if (orderDurationCache == 0L) {
                orderDurationCache =
                    ApiResponse.remainingWait(currentTime ?: 0, orderCreateTime ?: 0)
            }
            return orderDurationCache
        }

    val waitDuration: Long
        get() {
            // Outside READY_WAIT this returns whatever was cached earlier, which is 0 if the
            // property was never read while in that state.
            if (status != TripConstants.READY_WAIT) return waitDurationCache
            if (waitDurationCache != 0L) return waitDurationCache
            val waitDur = ApiResponse.remainingWait(currentTime ?: 0, readyTime ?: 0)
            // 配置的等待时间以秒为单位
            waitDurationCache = if (waitDur <= 0) {
                waitDur
            } else {
                waitConfigTime?.times(1000)?.plus(waitDur) ?: waitDur
            }
            return waitDurationCache
        }

    val carpoolTripState: CarpoolTripState
        get() = toCarpoolTripState(status)

    // Only status changes, so durations cached under the earlier status keep being returned.
    fun updateStatus(status: Int) {
        this.status = status
    }

}
