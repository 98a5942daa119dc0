/*
 * Drives the car index screen. It loads the user's travelling trip, nearby drivers and a premier
 * banner through TripApi callbacks and pushes the results to the optional view. Trip results go
 * through handleTripState, which keeps the latest DataResource in tripState. For errors and
 * successes it lets showTripState either clear overlays, draw a destination marker or draw a
 * pickup route. pendingTripType remembers the last tab so refreshTrip can repeat it, a Loading
 * tripState blocks overlapping trip requests, and stored coordinates let stale nearby responses be
 * dropped.
 */
package com.zallerex.mobikeapp.car.index

import com.zallerex.mobikeapp.car.api.TripApi
import com.zallerex.mobikeapp.car.api.response.NearByBean
import com.zallerex.mobikeapp.car.api.response.NearByResponse
import com.zallerex.mobikeapp.car.api.response.TripTravellingResponse
import com.zallerex.mobikeapp.car.data.DataResource
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.TripEndType
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.trip.state.TripStateData
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.carpool.index.model.CarIndexAdModel
import com.zallerex.mobikeapp.net.base.MessageResponse
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import com.zallerex.mobikeapp.util.LocationProviderHolder
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber

/**
 * Every view call uses a safe call, so setting view to null stops all screen updates while
 * callbacks still run.
 */
class CarIndexPresenter(var view: CarIndexView?) {

    /**
     * Set by loadTrip. While null, refreshTrip does nothing.
     */
    private var pendingTripType: Int? = null

    /**
     * Latest trip result. A Loading status means a request is in flight and makes both loadTrip
     * and refreshTrip return early.
     */
    private var tripState: DataResource<TripStateData?>? = null

    /**
     * Coordinates of the most recent loadNearby call, compared with the coordinates each response
     * was requested for.
     */
    private var latitude = 0.0
    private var longitude = 0.0

    /**
     * When logged out, overlays are cleared at once. A later loadTrip also reports a "not login"
     * error whose empty state clears them again.
     */
    fun refreshTrip() {
        if (!ServiceLocator.getInstance().getAccount().isLoggedIn()) {
            view?.clearOverlays()
        }
        pendingTripType?.let cur@ {
            // null, Error and Success fall through to reload the last tab. Loading or ApiError
            // makes the inline let's return leave refreshTrip without a request.
            when (tripState?.status) {
                null -> {
                }
                DataResource.DataStatus.Error -> {
                }
                DataResource.DataStatus.Success -> {
                }
                else -> {
                    return
                }
            }
            loadTrip(it)
        }
    }

    fun loadTrip(tabId: Int) {

        // The tab is recorded before the Loading check, so a call during a load still changes what
        // refreshTrip reloads later.
        pendingTripType = tabId

        if (tripState?.status == DataResource.DataStatus.Loading) {
            Timber.d("do nothing, trip travelling is loading ")
            return
        }

        // Every early return below replaces this Loading state with an error, so tripState is
        // never left as Loading without a request.
        handleTripState(DataResource.loading(null))

        if (!ServiceLocator.getInstance().getAccount().isLoggedIn()) {
            // The error carries a TripStateData with no trip id, so showTripState clears the
            // overlays.
            handleTripState(
                DataResource.error(
                    -300, "not login",
                    TripStateData(TripConstants.STATUS_NONE, null, null, TripConstants.STATUS_NONE)
                )
            )
            return
        }
        val userId = ServiceLocator.getInstance().getAccount().getUserId()
        if (userId.isNullOrEmpty()) {
            handleTripState(
                DataResource.error(
                    -300, "user id is empty",
                    TripStateData(TripConstants.STATUS_NONE, null, null, TripConstants.STATUS_NONE)
                )
            )
            return
        }

        TripApi.queryTravellingTrip(tabId, userId, object : RestClientBase() {

            override fun onSuccess(requestResult: RequestResult?) {
                TaxiLogger.log(
                    requestResult,
                    "travelling",
                    "success"
                )
                // The string at result.key is parsed into a list of order details. A null string
                // or parse result is handled as an empty list.
                val stringResult = requestResult?.result?.key
                val orderDetails = TripTravellingResponse.parseOrderDetail(stringResult)
                // Every branch below assigns current before it is read when handleTripState is
                // called.
                lateinit var current: TripStateData
                orderDetails?.let { details ->
                    if (details.isNotEmpty()) {
                        // Only the first order is used. A missing or empty orderId gives the same
                        // empty state as an empty list.
                        val order = details.firstOrNull()
                        if (order?.orderId.isNullOrEmpty()) {
                            Timber.d("order id is empty")
                            current = TripStateData(
                                TripConstants.STATUS_NONE,
                                null, null, TripConstants.STATUS_NONE
                            )
                        } else {
                            Timber.d("has travelling order")
                            // A null order status falls back to STATUS_NONE, and the order itself
                            // becomes the detail data that showTripState reads.
                            current = TripStateData(
                                order?.status ?: TripConstants.STATUS_NONE,
                                order?.orderId,
                                order, TripConstants.STATUS_NONE
                            )
                        }
                    } else {
                        Timber.d("order list is empty")
                        current =
                            TripStateData(
                                TripConstants.STATUS_NONE,
                                null, null, TripConstants.STATUS_NONE
                            )
                    }

                } ?: run {
                    Timber.d("order list is empty")
                    current =
                        TripStateData(
                            TripConstants.STATUS_NONE,
                            null, null, TripConstants.STATUS_NONE
                        )
                }
                // Success is reported even when there is no order. The empty state then clears the
                // overlays.
                handleTripState(DataResource.success<TripStateData?>(current))

            }

            override fun onFailure(requestResult: RequestResult?) {
                TaxiLogger.log(
                    requestResult,
                    "travelling",
                    "failed"
                )
                // A failed query still yields an empty state, so the overlays are cleared and
                // tripState leaves Loading. This lets later loads go ahead.
                val current =
                    TripStateData(
                        TripConstants.STATUS_NONE,
                        null, null, TripConstants.STATUS_NONE
                    )

                handleTripState(DataResource.error(-200, "network error", current))
            }

            override fun onStart() {
                // Only tripState changes here, because handleTripState shows nothing for Loading.
                handleTripState(DataResource.loading(null))
            }

            override fun onFinish() {

            }
        })

    }

    fun showRoute(locationA: LocationPoint, locationB: LocationPoint) {
        view?.showRouteBetween(locationA, locationB)
    }

    fun loadNearby(lat: Double, lng: Double, radius: Int, location: String) {
        // Coordinates are stored before the city check. For example, a call for (1.0, 2.0)
        // followed by one for (1.5, 2.0) makes the first response stale even if the second returns
        // early at the blank city check.
        latitude = lat
        longitude = lng

        // A null city becomes an empty string. A blank city returns without a request or any
        // loading change on the view.
        val currentCityCode = LocationProviderHolder.getProvider().getCityName() ?: ""
        Timber.d("start load near by, city:" + currentCityCode + " , lat:" + lat + ", lng:" + lng)
        if (currentCityCode.isNullOrBlank()) {
            return
        }

        TripApi.queryNearbyDrivers(lng, lat, radius, currentCityCode,
            object : RestClientBase() {

                override fun onStart() {
                    handleNearby(DataResource.loading(null))
                }

                override fun onSuccess(requestResult: RequestResult?) {
                    TaxiLogger.log(
                        requestResult,
                        "near by",
                        "success"
                    )
                    val stringResult = requestResult?.result?.key
                    val nearByDrivers = NearByResponse.parseDriverList(stringResult)
                    // A response for coordinates that are no longer the latest is discarded,
                    // leaving the current drivers and loading state as they are.
                    if (latitude == lat && longitude == lng) {
                        handleNearby(DataResource.success(nearByDrivers))
                    } else {
                        Timber.d("discard near by result for old location")
                    }

                }

                override fun onFinish() {
                }

                override fun onFailure(requestResult: RequestResult?) {
                    // The code falls back to -1 when there is no result. The message parsed from
                    // the body may be null.
                    val failType = requestResult?.result?.code ?: -1

                    val stringResult = requestResult?.result?.key
                    TaxiLogger.log(
                        requestResult,
                        "near by",
                        "failed"
                    )
                    val error = MessageResponse.parse(stringResult)
                    // Failures are not checked against the stored coordinates, so a late failure
                    // for old coordinates still hides the loading indicator.
                    handleNearby(DataResource.error(failType, error?.message, null))
                }
            })
    }

    /**
     * Loading shows the indicator, Error hides it, and Success hides it and shows tabs. Other
     * statuses are ignored.
     */
    private fun handleNearby(result: DataResource<List<NearByBean>?>) {
        when (result.status) {
            DataResource.DataStatus.Error -> {
                Timber.d("on nearby data error")
                view?.setLoading(false)
            }
            DataResource.DataStatus.Loading -> {
                Timber.d("on nearby data loading")
                view?.setLoading(true)
            }
            DataResource.DataStatus.Success -> {
                Timber.d("on nearby data success")
                view?.setLoading(false)
                // A null or empty driver list both produce an empty tab list, so the view is
                // always given a non-null list.
                if (!result.data.isNullOrEmpty()) {
                    view?.showTabs(result.data!!)
                } else {
                    view?.showTabs(emptyList())
                }
            }
            else -> {
            }
        }
    }

    fun loadBanner() {
        // Without a city name no request is made.
        val currentCityCode = LocationProviderHolder.getProvider().getCityName() ?: return
        TripApi.queryPremierConfig(currentCityCode, RideTabs.PREMIER,
            responseHandler = object : RestClientBase() {
                override fun onStart() {
                }

                override fun onFinish() {
                }

                // A failure is only logged, and any banner shown earlier stays.
                override fun onFailure(requestResult: RequestResult?) {
                    TaxiLogger.log(
                        requestResult,
                        "carpoolBanner",
                        "failed"
                    )
                }

                override fun onSuccess(requestResult: RequestResult?) {
                    TaxiLogger.log(
                        requestResult,
                        "carpoolBanner",
                        "success"
                    )
                    val stringResult = requestResult?.result?.key
                    val bannerInfo = CarIndexAdModel.parse(stringResult)

                    Timber.d("loadBanner onSuccess $bannerInfo")

                    // The banner is shown only when parsing returns a model.
                    bannerInfo?.let {
                        showBanner(it)
                    }
                }
            })
    }

    private fun showBanner(bannerInfo: CarIndexAdModel) {
        view?.showCarpoolInfo(bannerInfo)
    }

    /**
     * Every result is stored, including Loading. Only Error and Success results with data reach
     * the view, and Loading or ApiError only update tripState.
     */
    private fun handleTripState(result: DataResource<TripStateData?>) {
        tripState = result
        when (result.status) {
            DataResource.DataStatus.Error -> {
                result.data?.let {
                    showTripState(it)
                }
            }
            DataResource.DataStatus.Success -> {
                result.data?.let {
                    showTripState(it)
                }
            }
            else -> {

            }
        }
    }

    private fun showTripState(data: TripStateData) {
        Timber.d("on trip state ${data.status}， ${data.data?.status}")
        // A null or empty trip id always clears the overlays, whatever the status or end type.
        data.tripId.let orderId@{ orderId ->
            if (orderId.isNullOrEmpty()) {
                view?.clearOverlays()
            } else {

                // The end type is checked before the status, so a need-pay or finished trip never
                // reaches the status check below.
                when (data.data?.tripEndType) {
                    TripEndType.EndNeedPay, TripEndType.CanceledNeedPay -> {
                        Timber.d("show trip need pay: ${data.status}， ${data.data?.status}" + ",  " + data.data?.tripEndType!!.name)
                        // Missing planned coordinates become 0.0, so the marker is drawn with
                        // (0.0, 0.0) rather than skipped.
                        view?.showDestinationMarker(
                            orderId,
                            LocationPoint(
                                data.data?.planStartLat ?: 0.0,
                                data.data?.planStartLng ?: 0.0
                            ),
                            LocationPoint(
                                data.data?.planEndLat ?: 0.0,
                                data.data?.planEndLng ?: 0.0
                            )
                        )
                    }
                    TripEndType.EndPaid, TripEndType.CanceledPaid, TripEndType.Canceled -> {
                        Timber.d("show trip finished view: ${data.status}， ${data.data?.status}" + ",  " + data.data?.tripEndType!!.name)
                        view?.clearOverlays()
                    }
                    else -> {
                        // Only INIT or an ongoing status shows the pickup route; any other
                        // status clears the overlays.
                        if ((data.status == TripConstants.INIT) || TripConstants.INSTANCE.isOngoing(
                                data.status
                            )
                        ) {
                            Timber.d("show trip card view: ${data.status}， ${data.data?.status}")
                            // Uses the same planned start and end points as the destination
                            // marker. Only the view method differs.
                            view?.showPickupMarker(
                                orderId,
                                LocationPoint(
                                    data.data?.planStartLat ?: 0.0,
                                    data.data?.planStartLng ?: 0.0
                                ),
                                LocationPoint(
                                    data.data?.planEndLat ?: 0.0,
                                    data.data?.planEndLng ?: 0.0
                                )
                            )
                        } else {
                            Timber.d("show init view: ${data.status}， ${data.data?.status}")
                            view?.clearOverlays()
                        }
                    }

                }

            }

        }
    }

    fun release() {
    }
}
