/*
 * Wraps each mini bus backend endpoint as one function. Each builds a request on the shared
 * ApiManager OkHttp client from a fixed path, a parameter map and a response parser. The map is
 * given as alternating key and value arguments to MapBuilder.buildMap. The observeMainSingle
 * result is then passed to ApiManager.cacheSingle. The only shared state is the two mutable
 * fields, which are read each time a function runs rather than captured once.
 */
package com.zallerex.mobikeapp.minibus.api

import com.zallerex.common.util.MapBuilder
import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.minibus.data.MiniBusAppResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusCancelOrderResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusCreateOrderResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusFightDetailResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusNearbyResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusOrderDetailResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusOrderStatusResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusPriceResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusRealLooperResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusRecommendLineResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusWaitInfoResponse
import com.zallerex.mobikeapp.net.network.okhttp.request
import com.zallerex.rxjava.observeMainSingle

/**
 * Mini bus backend requests; most of them are scoped by [applicationId].
 */
object MiniBusApi  {

    /**
     * Default application id, sent under key applicationId by every function except two.
     * fetchApplications is scoped by city code instead, and refundOrder's caller passes the id.
     * Reassigning this field changes the application for all later requests.
     */
    var applicationId: String = "326689111165386752"

    var cityName: String = "贵阳"

    /**
     * cityCode may be null and is passed through as is; bizType is always 8, so other business
     * types cannot be queried through this function.
     */
    fun fetchApplications(cityCode: String?) =
            ApiManager.getInstance()
                    .cacheSingle(ApiManager.getInstance().okHttpClient.request(
                            url = "/api/orthrus/orthrus-platform/platform/v2/getApplications",
                            params = MapBuilder.buildMap("cityCode", cityCode, "bizType", 8),
                            parser = MiniBusAppResponse.Companion).observeMainSingle())

    /**
     * busFightId is sent under key busFlightId, and ticketTotal is fixed at 1, so each call orders
     * exactly one ticket. All five ids are non-null Strings, so a caller without a coupon still
     * has to pass some String for couponId.
     */
    fun submitOrder(busFightId: String, startStationId: String, endStationId: String, couponId: String, lineId: String) =
            ApiManager.getInstance()
                    .cacheSingle(ApiManager.getInstance().okHttpClient.request(
                            url = "/api/orthrus/orthrus-order/order/ms/trade/submitOrder",
                            params = MapBuilder.buildMap("applicationId", applicationId,
                                    "busFlightId", busFightId,
                                    "startStationId", startStationId,
                                    "ticketTotal", 1,
                                    "couponId", couponId,
                                    "lineId", lineId,
                                    "endStationId", endStationId),
                            parser = MiniBusCreateOrderResponse.Companion).observeMainSingle())

    /**
     * Cancels by order id within applicationId and parses with the same response type as
     * refundOrder, so both results are handled alike.
     */
    fun cancelOrder(orderId: String) =
            ApiManager.getInstance()
                    .cacheSingle(ApiManager.getInstance().okHttpClient.request(
                            url = "/api/orthrus/orthrus-order/order/cancelOrder",
                            params = MapBuilder.buildMap("applicationId", applicationId, "orderId", orderId),
                            parser = MiniBusCancelOrderResponse.Companion).observeMainSingle())

    /**
     * Unlike cancelOrder, the application id comes from appId rather than the applicationId field,
     * so a refund can target an order under a different application than the current one.
     */
    fun refundOrder(orderId: String, appId: String) =
            ApiManager.getInstance()
                    .cacheSingle(ApiManager.getInstance().okHttpClient.request(
                            url = "/api/orthrus/orthrus-order/order/ms/trade/refund",
                            params = MapBuilder.buildMap("applicationId", appId, "orderId", orderId),
                            parser = MiniBusCancelOrderResponse.Companion).observeMainSingle())

    /**
     * getOrderStatus, getOrderDetail and getRealTimeInfo send the identical applicationId plus
     * orderId map; only the path and parser differ.
     */
    fun getOrderStatus(orderId: String) =
            ApiManager.getInstance()
                    .cacheSingle(ApiManager.getInstance().okHttpClient.request(
                            url = "/api/orthrus/orthrus-order/order/ms/getOrderStatus",
                            params = MapBuilder.buildMap("applicationId", applicationId, "orderId", orderId),
                            parser = MiniBusOrderStatusResponse.Companion).observeMainSingle())

    fun getOrderDetail(orderId: String) =
            ApiManager.getInstance()
                    .cacheSingle(ApiManager.getInstance().okHttpClient.request(
                            url = "/api/orthrus/orthrus-order/order/ms/getOrderInfo",
                            params = MapBuilder.buildMap("applicationId", applicationId, "orderId", orderId),
                            parser = MiniBusOrderDetailResponse.Companion).observeMainSingle())

    /**
     * Builds one request per call, with no interval or repeat of its own.
     */
    fun getRealTimeInfo(orderId: String) =
            ApiManager.getInstance()
                    .cacheSingle(ApiManager.getInstance().okHttpClient.request(
                            url = "/api/orthrus/orthrus-order/order/ms/getRealTimeInfo",
                            params = MapBuilder.buildMap("applicationId", applicationId, "orderId", orderId),
                            parser = MiniBusRealLooperResponse.Companion).observeMainSingle())

    /**
     * Sends only applicationId and no order id, so the server decides which order comes back.
     */
    fun getLatestNoTripOrder() =
            ApiManager.getInstance()
                    .cacheSingle(ApiManager.getInstance().okHttpClient.request(
                            url = "/api/orthrus/orthrus-order/order/ms/getLatestNoTripOrder",
                            params = MapBuilder.buildMap("applicationId", applicationId),
                            parser = MiniBusWaitInfoResponse.Companion).observeMainSingle())


    /**
     * Coordinates go out as four separate latitude and longitude keys, and PageSize is sent under
     * key pageSize. Example: pageNo 2 with PageSize 10 sends pageNo=2 and pageSize=10 unchanged,
     * so the page numbering base is whatever the server expects.
     */
    fun fetchNearbyBuses(locationStart: Location,
                         locationEnd: Location,
                         startDateTime: Long,
                         pageNo: Int,
                         PageSize: Int,
                         lineId: String,
                         directType: String) =
            ApiManager.getInstance()
                    .cacheSingle(ApiManager.getInstance().okHttpClient.request(
                            url = "/api/orthrus/orthrus-basicinfo/station/nearByBusFlights",
                            params = MapBuilder.buildMap("applicationId", applicationId,
                                    "startLatitude", locationStart.latitude,
                                    "startLongitude", locationStart.longitude,
                                    "endLatitude", locationEnd.latitude,
                                    "endLongitude", locationEnd.longitude,
                                    "startDateTime", startDateTime,
                                    "pageNo", pageNo,
                                    "pageSize", PageSize,
                                    "lineId", lineId,
                                    "directType", directType),
                            parser = MiniBusNearbyResponse.Companion).observeMainSingle())


    /**
     * busFightId again goes out under key busFlightId, together with the start and end station
     * ids.
     */
    fun getBusFlightDetail(busFightId: String,
                           startStationId: String,
                           endStationId: String) =
            ApiManager.getInstance()
                    .cacheSingle(ApiManager.getInstance().okHttpClient.request(
                            url = "/api/orthrus/orthrus-flight/flight/getBusFlightDetail",
                            params = MapBuilder.buildMap("applicationId", applicationId, "busFlightId", busFightId, "startStationId", startStationId, "endStationId", endStationId),
                            parser = MiniBusFightDetailResponse.Companion).observeMainSingle())

    /**
     * The line id is sent under the key "lineId".
     */
    fun queryPriceByLine(lineId: String,
                         startStationId: String,
                         endStationId: String,
                         couponId: String) =
            ApiManager.getInstance()
                    .cacheSingle(ApiManager.getInstance().okHttpClient.request(
                            url = "/api/orthrus/orthrus-basicinfo/busPrice/queryPriceByLine",
                            params = MapBuilder.buildMap("applicationId", applicationId, "lineId", lineId, "couponId", couponId, "startStationId", startStationId, "endStationId", endStationId),
                            parser = MiniBusPriceResponse.Companion).observeMainSingle())

    /**
     * Takes no arguments and sends only applicationId. Its MiniBusRecommendLineResponse is the
     * type RecommendLineHolder.onValueChanged consumes, and that method shows only
     * nearBy.lineList.
     */
    fun fetchRecommendedLines() =
            ApiManager.getInstance()
                    .cacheSingle(ApiManager.getInstance().okHttpClient.request(
                            url = "/api/orthrus/orthrus-basicinfo/busLine/recommendedLines",
                            params = MapBuilder.buildMap("applicationId", applicationId),
                            parser = MiniBusRecommendLineResponse.Companion).observeMainSingle())

}
