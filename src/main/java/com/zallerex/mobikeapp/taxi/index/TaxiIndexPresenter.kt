/*
 * Presenter for a taxi home screen. It queries the signed-in user's travelling trip, nearby
 * drivers and a banner config through TripApi callbacks, and turns each result into calls on a
 * TaxiIndexView listener. Trip results flow from loadTravelOrder into onTripState, which stores
 * them in tripResource, and then into handleTripState, which chooses the loading, price-estimate
 * or order-route view. tripResource also acts as a guard: a new trip query is skipped while one is
 * Loading, and refreshTravelStatus does nothing until loadTravelOrder has set travelType. Nearby
 * results are checked against the stored coordinates so that only the latest requested position
 * updates the driver list.
 */
package com.zallerex.mobikeapp.taxi.index

import android.text.TextUtils
import com.zallerex.android.app.AppContext
import com.zallerex.mobikeapp.car.api.TripApi
import com.zallerex.mobikeapp.car.api.response.NearByBean
import com.zallerex.mobikeapp.car.api.response.NearByResponse
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.api.response.TripTravellingResponse
import com.zallerex.mobikeapp.car.config.HailingConfigStore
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
 * The listener can be replaced or set to null through setListener, and every UI call uses a safe
 * call, so a null listener just silences the callbacks.
 */
class TaxiIndexPresenter(private var listener: TaxiIndexView?) {

    /**
     * Last state passed to onTripState. A Loading status here makes loadTravelOrder return early,
     * and null means no trip query has run yet.
     */
    private var tripResource: DataResource<TripStateData?>? = null
    /**
     * Stays null until loadTravelOrder first runs, so refreshTravelStatus cannot start a query
     * before then.
     */
    private var travelType: Int? = null

    /**
     * Position from the latest loadNearby call, compared in its success callback to drop answers
     * for older positions; both fields start at 0.0.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    fun setListener(listener: TaxiIndexView?) {
        this.listener = listener
    }

    fun refreshTravelStatus() {
        // Showing loading does not end the method. If travelType is set, loadTravelOrder then
        // reports a "not login" error with no trip id, and handleTripState calls showLoading
        // again.
        if (ServiceLocator.getUserService().getAccount().isLogin().not()) {
            listener?.showLoading()

        }

        val localTravelType = travelType
        if (localTravelType != null) {
            // Loading is left out, so a refresh during a running query does not start a second
            // one.
            if (tripResource == null
                    || tripResource?.status == DataResource.DataStatus.Error
                    || tripResource?.status == DataResource.DataStatus.Success) {
                loadTravelOrder(localTravelType)
            }
        }
    }

    fun loadTravelOrder(type: Int) {
        travelType = type
        // travelType is updated even on this early return, so the next refresh queries the newest
        // type.
        if (tripResource?.status == DataResource.DataStatus.Loading) {
            Timber.d("do nothing, trip travelling is loading ")
            return
        }
        // Loading is stored before the login check, so a call made while this one is pending hits
        // the guard above.
        onTripState(DataResource.FACTORY.loading(null))
        if (ServiceLocator.getUserService().getAccount().isLogin()) {
            val userId = ServiceLocator.getUserService().getAccount().getUserId()
            if (userId.isNullOrEmpty()) {
                // Each error here carries a TripStateData with a null trip id, which
                // handleTripState turns into showLoading.
                onTripState(DataResource.FACTORY.error(-300, "user id is empty", TripStateData(TripConstants.STATUS_NONE, null, null, TripConstants.STATUS_NONE)))
            } else {
                TripApi.queryTravellingTrip(type, userId, object : RestClientBase() {
                    override fun onSuccess(requestResult: RequestResult?) {
                        TaxiLogger.log(requestResult, "travelling", "success")
                        val res = requestResult?.result?.key
                        val parseOrderList = TripTravellingResponse.parseOrderDetail(res)
                        val hasMultiple: Boolean
                        val tripStateData: TripStateData
                        // Only the first order is used. With two orders, hasMultiple is true and
                        // onTripState just hides loading without handling the trip.
                        if (parseOrderList != null && parseOrderList.isNotEmpty()) {
                            hasMultiple = parseOrderList.size > 1
                            val order: TripDetailBean? = parseOrderList?.firstOrNull()
                            if (order == null || TextUtils.isEmpty(order.orderId)) {
                                Timber.d("order id is empty")
                                tripStateData = TripStateData(TripConstants.STATUS_NONE, null, null, TripConstants.STATUS_NONE)
                            } else {
                                Timber.d("has travelling order")
                                // A missing order status becomes STATUS_NONE; the last argument is
                                // STATUS_NONE on every path of this callback.
                                tripStateData = TripStateData(order.status
                                        ?: TripConstants.STATUS_NONE, order.orderId, order, TripConstants.STATUS_NONE)
                            }
                        } else {
                            Timber.d("order list is empty")
                            tripStateData = TripStateData(TripConstants.STATUS_NONE, null, null, TripConstants.STATUS_NONE)
                            hasMultiple = false
                        }
                        onTripState(DataResource.FACTORY.success(tripStateData), hasMultiple)
                    }

                    override fun onFailure(requestResult: RequestResult?) {
                        TaxiLogger.log(requestResult, "travelling", "failed")
                        onTripState(DataResource.FACTORY.error(-200, "network error", TripStateData(TripConstants.STATUS_NONE, null, null, TripConstants.STATUS_NONE)))
                    }

                    override fun onFinish() {
                    }

                    // onStart stores Loading again, keeping the guard closed for the whole
                    // request.
                    override fun onStart() {
                        onTripState(DataResource.FACTORY.loading(null))
                    }
                })
            }
        } else {
            onTripState(DataResource.FACTORY.error(-300, "not login", TripStateData(TripConstants.STATUS_NONE, null, null, TripConstants.STATUS_NONE)))
        }
    }

    fun notifyRoute(locationA: LocationPoint, locationB: LocationPoint) {
        listener?.setLocations(locationA, locationB)
    }

    fun loadNearby(latitude: Double, longitude: Double, orderType: Int, location: String) {
        this.latitude = latitude
        this.longitude = longitude
        // A missing city becomes an empty string. A blank city sends no request and leaves the
        // listener untouched.
        val city: String = LocationProviderHolder.getProvider().getCityName() ?: ""
        Timber.d("start load near by, city:$city , lat:$latitude, lng:$longitude")
        if(city.isNotBlank()){
            // Longitude is passed before latitude. The callback compares this call's own
            // coordinates to the fields: after calls for (1.0, 2.0) and then (1.5, 2.0), the first
            // answer sees 1.5 ≠ 1.0 and is dropped. Loading and failure are not filtered this way.
            TripApi.queryNearbyDrivers(longitude, latitude, orderType, city, object : RestClientBase() {
                override fun onSuccess(requestResult: RequestResult?) {
                    TaxiLogger.log(requestResult, "near by", "success")
                    val result = requestResult?.result?.key
                    val data = NearByResponse.parseDriverList(result)
                    // results for a position that is no longer current are dropped
                    if (this@TaxiIndexPresenter.latitude == latitude && this@TaxiIndexPresenter.longitude == longitude) {
                        onNearbyData(DataResource.FACTORY.success(data))
                    }

                }

                override fun onStart() {
                    onNearbyData(DataResource.FACTORY.loading(null))
                }

                override fun onFailure(requestResult: RequestResult?) {
                    // A missing result code becomes -1, and the message is null if the body does
                    // not parse.
                    val resultCode = requestResult?.result?.code ?: -1
                    val result = requestResult?.result?.key
                    TaxiLogger.log(requestResult, "near by", "failed")
                    val response = MessageResponse.parse(result)
                    onNearbyData(DataResource.FACTORY.error(resultCode, response?.message, null))
                }

                override fun onFinish() {
                }

            })
        }
    }

    private fun notifyCarpoolBanner(banner: CarIndexAdModel) {
        listener?.showCarpoolOrder(banner)
    }

    fun loadBanner() {
        val city = LocationProviderHolder.getProvider().getCityName()
        // A null city ends here with no request. Unlike loadNearby, a blank but non-null city is
        // still sent.
        city?:return
        TripApi.queryTaxiConfig(city, RideTabs.TAXI, responseHandler = object : RestClientBase() {
            override fun onSuccess(requestResult: RequestResult?) {
                TaxiLogger.log(requestResult, "taxiConfig", "success")
                val data = requestResult?.result?.key
                // The raw response is cached per city and tab before parsing, so it is stored even
                // when no banner can be built from it.
                HailingConfigStore.saveCache(AppContext.getContext(), city, RideTabs.TAXI, data)
                val d = CarIndexAdModel.parse(data)
                Timber.d("loadBanner onSuccess $d")
                // When parsing yields null, no banner is shown and the listener is not called.
                d?:return
                notifyCarpoolBanner(d)
            }

            override fun onStart() {
            }

            override fun onFailure(requestResult: RequestResult?) {
                TaxiLogger.log(requestResult, "carpoolBanner", "failed")
            }

            override fun onFinish() {
            }

        })
    }





    /**
     * The button is enabled while loading and disabled on error or success. A null or empty driver
     * list both reach the view as an empty list.
     */
    private fun onNearbyData(resource: DataResource<List<NearByBean>?>) {
        when (resource.status) {
            DataResource.DataStatus.Loading -> {
                Timber.d("on nearby data loading")
                listener?.setButtonEnabled(true)
            }
            DataResource.DataStatus.Error -> {
                Timber.d("on nearby data error")
                listener?.setButtonEnabled(false)
            }
            DataResource.DataStatus.Success -> {
                Timber.d("on nearby data success")
                listener?.setButtonEnabled(false)
                val data = resource.data
                if (data.isNullOrEmpty()) {
                    listener?.showCarList(emptyList())
                } else {
                    listener?.showCarList(data)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Checks run in order: an empty trip id shows loading; a finished end type shows loading; an
     * end type that needs payment shows the price estimate; otherwise status INIT or ongoing shows
     * the order route, and any other status shows loading.
     */
    private fun handleTripState(tripState: TripStateData) {
        Timber.d("on trip state ${tripState.status}， ${tripState.data?.status}")
        val tripId = tripState.tripId
        if (TextUtils.isEmpty(tripId)) {
            listener?.showLoading()
            return
        }
        val tripEndType = tripState.data?.tripEndType
        if (tripEndType != null) {
            when (tripEndType) {
                TripEndType.Canceled, TripEndType.CanceledPaid, TripEndType.EndPaid -> {
                    Timber.d("show trip finished view: ${tripState.status}， ${tripState.data?.status},  ${tripEndType.name}")
                    listener?.showLoading()
                    return
                }
                TripEndType.EndNeedPay, TripEndType.CanceledNeedPay -> {
                    Timber.d("show trip need pay: ${tripState.status}， ${tripState.data?.status},  ${tripEndType.name}")
                    // tripId cannot be empty here because of the check above; the Elvis return
                    // only satisfies nullability.
                    val orderId = tripId ?: return
                    val start = tripState.data?.run {
                        // Missing plan coordinates become 0.0 and a missing place becomes "", so a
                        // trip with no plan data still yields a point at (0.0, 0.0).
                        LocationPoint(planStartLat ?: 0.0, planStartLng ?: 0.0, "", planStartPlace ?: "")
                    } ?: return

                    val end = tripState.data?.run {
                        LocationPoint(planEndLat ?: 0.0, planEndLng ?: 0.0, "", planEndPlace ?: "")
                    } ?: return
                    listener?.showPriceEstimate(orderId, start, end)
                    return
                }
                else -> {

                }

            }
        }
        val orderId = tripId
        // For example, status INIT reaches the route card even when it is not counted as ongoing,
        // while a status that is neither INIT nor ongoing falls back to the loading view.
        if (tripState.status != TripConstants.INIT && TripConstants.INSTANCE.isOngoing(tripState.status).not()) {
            Timber.d("show init view: ${tripState.status}， ${tripState.data?.status}")
            listener?.showLoading()
            return
        } else {
            Timber.d("show trip card view: ${tripState.status}， ${tripState.data?.status}")
            orderId ?: return
            // data can be null on this path because run works on the nullable receiver, so every
            // field falls back to 0.0 or "".
            val start = tripState.data.run {
                LocationPoint(this?.planStartLat ?: 0.0, this?.planStartLng ?: 0.0, "", this?.planStartPlace ?: "")
            }
            val end = tripState.data.run {
                LocationPoint(this?.planEndLat ?: 0.0, this?.planEndLng ?: 0.0, "", this?.planEndPlace ?: "")
            }
            listener?.showOrderRoute(orderId, start, end)
        }

    }

    /**
     * The resource is stored before any branch, so the Loading guard sees every state, including
     * the multiple-order case. Only the success callback passes hasMultiple as true.
     */
    private fun onTripState(resource: DataResource<TripStateData?>, hasMultiple: Boolean = false) {
        tripResource = resource
        if (hasMultiple) {
            //do not handle multiple data
            listener?.hideLoading()
            return
        }
        when (resource.status) {
            DataResource.DataStatus.Loading -> {
            }
            DataResource.DataStatus.Error -> {
                // Error resources reach handleTripState like successes. Their data has no trip id,
                // so the view falls back to showLoading.
                resource.data?.let {
                    handleTripState(it)
                }
            }
            DataResource.DataStatus.Success -> {
                resource.data?.let {
                    handleTripState(it)
                }
            }
            else -> {
            }
        }
    }

    fun onDestroy() {
    }
}
