/*
 * Builds and sends the passenger-side trip requests for ride-hailing, taxi and carpool flows, plus
 * a few config, gender and rating calls, against endpoint paths held as private constants. Every
 * public method follows the same steps. It creates a fresh RequestBuilder from
 * RestClientHolder.createRestClient with the application context, hands it any named values and
 * the endpoint path wrapped by ApiUrls.withBaseUrl, then passes it to RequestSender.sendRequest
 * with true and the caller's RestClientBase. The object keeps no state besides the constant paths,
 * so the methods can be called in any order. Each returns nothing, leaving the reply to the
 * handler passed in.
 */
package com.zallerex.mobikeapp.car.api

import com.zallerex.android.app.AppContext
import com.evaluate.model.EvaluateTag
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.net.common.ApiUrls
import com.zallerex.mobikeapp.net.network.restClient.RequestSender
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import com.zallerex.mobikeapp.net.network.restClient.RequestBuilder
import com.zallerex.mobikeapp.net.network.restClient.RestClientHolder

/**
 * As a Kotlin object there is one instance, and all callers share its read-only paths and key;
 * adding an endpoint means adding a constant here and a method that follows the same
 * builder-then-send steps.
 */
object TripApi {
    private val updateGenderUrl = "/api/v2/usermgr/updategender.do"

    /**
     * 出租车
     */
    private val taxiPriceUrl = "/api/chariot/trip/taxi/price"
    private val taxiPayUrl = "/api/chariot/trip/taxi/pay"
    private val pickupPayUrl = "/api/chariot/trip/taxi/pay4pickup"
    private val taxiThanksFeeUrl = "/api/chariot/trip/taxi/thanksfee"
    private val taxiConfigFeedbackUrl = "/api/chariot/config/taxi/feedback"
    private val taxiFeedbackUrl = "/api/chariot/trip/taxi/feedback"
    /**
     * Shared key text for the user id; queryPopupByOrder writes the same text inline, so renaming
     * this value would not change that request.
     */
    private val userIdKey: String = "userId"
    private val homeTabUrl = "/api/chariot/home/tab"
    private val homeBannerUrl = "/api/chariot/home/banner"
    private val premierConfigUrl = "/api/chariot/config/premier"
    private val carpoolConfigUrl = "/api/chariot/config/carpool"
    private val taxiConfigUrl = "/api/chariot/config/taxi"
    private val popupByOrderUrl = "/api/chariot/popupMarketing/getByOrder"

    private val nearbyDriversUrl = "/api/chariot/nearby/drivers"

    /**
     * 行程
     */
    private val getGenderUrl = "/api/v2/usermgr/getgender.do"

    /*查询行程状态*/
    private val tripStatusUrl = "/api/chariot/trip/status"

    /*预览费用*/
    private val tripEstimationUrl = "/api/chariot/trip/estimation"

    /*确认行程*/
    private val tripCreationUrl = "/api/chariot/trip/creation"

    // 确认出租车行程
    private val taxiCreateUrl = "/api/chariot/trip/taxi/create"

    /*获取行程详情*/
    private val tripDetailUrl = "/api/chariot/trip/detail"

    /*查询正在进行中行程*/
    private val travellingUrl = "/api/chariot/trip/travelling"

    /*获取司机车辆信息*/
    private val driverLocationUrl = "/api/chariot/trip/driver/location"

    /*查询取消行程状态*/
    private val cancelQueryUrl = "/api/chariot/trip/cancel/query"

    /*主动取消行程*/
    private val tripCancelUrl = "/api/chariot/trip/cancel"

    /**
     *车辆反馈配置
     */
    private val carFeedbackConfigUrl = "/api/chariot/config/car/feedback"

    /*查询拼车价格*/
    private val carpoolPriceUrl = "/api/chariot/trip/carpool/price"

    /*确认拼车行程*/
    private val carpoolCreateUrl = "/api/chariot/trip/carpool/create"

    /*拼车乘客小费提交*/
    private val carpoolThanksFeeUrl = "/api/chariot/trip/carpool/thanksfee"

    /*拼车确认*/
    private val carpoolConfirmUrl = "/api/chariot/trip/carpool/confirm"

    /*查询拼车同行乘客*/
    private val carpoolCompanionUrl = "/api/chariot/trip/carpool/companion"

    /*拼车取消行程*/
    private val carpoolCancelUrl = "/api/chariot/trip/carpool/cancel"

    /*查询拼车支付信息*/
    private val carpoolPaymentUrl = "/api/chariot/trip/carpool/payment"


    /**
     * The trip id goes out under the key orderId, not tripId, so callers pass the order identifier
     * here; getDriverLocation and queryCancelStatus send the same two values and differ only by
     * path.
     */
    fun getTripStatus(tripId: String, userId: String, responseHandler: RestClientBase) {
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a(userIdKey, userId)
        clientBuilder.a("orderId", tripId)
        clientBuilder.a(ApiUrls.withBaseUrl(tripStatusUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    /**
     * The coordinates pass straight through as the caller's doubles, with cityCode and bizType
     * beside them, so the values the server receives are exactly those of the caller's location
     * source.
     */
    fun queryNearbyDrivers(longitude: Double, latitude: Double, bizType: Int, cityCode: String, responseHandler: RestClientBase) {
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("longitude", longitude)
        clientBuilder.a("latitude", latitude)
        clientBuilder.a("cityCode", cityCode)
        clientBuilder.a("bizType", bizType)
        clientBuilder.a(ApiUrls.withBaseUrl(nearbyDriversUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    fun getDriverLocation(orderId: String, userId: String, responseHandler: RestClientBase) {
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("orderId", orderId)
        clientBuilder.a(userIdKey, userId)
        clientBuilder.a(ApiUrls.withBaseUrl(driverLocationUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    /**
     * 预估费用
     *
     * @param startLng       起点经度
     * @param startLat       起点纬度
     * @param startAddress   起点地址
     * @param endLng         终点经度
     * @param endLat         终点纬度
     * @param endAddress     终点地址
     * @param userId         用户ID
     * @param cityCode       城市编码
     * @param bizType        业务类型
     * @param deviceId       设备标识
     * @param responseHandler RestClientBase
     */
    fun estimateTrip(startLng: Double, startLat: Double, startAddress: String,
                     endLng: Double, endLat: Double, endAddress: String,
                     userId: String, cityCode: String,
                     bizType: Int, deviceId: String,
                     responseHandler: RestClientBase) {
        // Addresses go out as originName and destinationName, the same keys createTrip uses, so an
        // estimate and a later creation given the same arguments describe the route identically;
        // deviceId is sent under fingerVerifyId in both.
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("cityCode", cityCode)
        clientBuilder.a(userIdKey, userId)
        clientBuilder.a("startLng", startLng)
        clientBuilder.a("startLat", startLat)
        clientBuilder.a("endLng", endLng)
        clientBuilder.a("endLat", endLat)
        clientBuilder.a("originName", startAddress)
        clientBuilder.a("destinationName", endAddress)
        clientBuilder.a("bizType", bizType)

        clientBuilder.a("fingerVerifyId", deviceId)

        clientBuilder.a(ApiUrls.withBaseUrl(tripEstimationUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    /**
     * 创建订单
     *
     * @param startLng      起点经度
     * @param startLat      起点纬度
     * @param startAddress  起点地址
     * @param endLng        终点经度
     * @param endLat        终点纬度
     * @param endAddress    终点地址
     * @param estimatePrice 预估费用
     * @param bizType       业务类型
     * @param userId        用户ID
     * @param passengerNum  乘客人数
     * @param deviceId      设备标识
     * @param responseHandler RestClientBase
     */
    fun createTrip(startLng: Double, startLat: Double, startAddress: String,
                   endLng: Double, endLat: Double, endAddress: String,
                   estimatePrice: String, bizType: Int, reserved: Int, userId: String,
                   passengerNum: Int, deviceId: String,
                   responseHandler: RestClientBase) {
        // Unlike estimateTrip, cityCode is not sent here, while passengerNum and the estimated
        // price string (as price) are; bookTime is read from the device clock in epoch
        // milliseconds at the moment of the call, whereas createTaxiTrip and the carpool methods
        // take bookTime from their caller.
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a(userIdKey, userId)
        clientBuilder.a("bizType", bizType)
        clientBuilder.a("startLng", startLng)
        clientBuilder.a("startLat", startLat)
        clientBuilder.a("endLng", endLng)
        clientBuilder.a("endLat", endLat)
        clientBuilder.a("originName", startAddress)
        clientBuilder.a("destinationName", endAddress)
        clientBuilder.a("passengerNum", passengerNum)
        clientBuilder.a("price", estimatePrice)

        clientBuilder.a("fingerVerifyId", deviceId)
        // 当前时间
        clientBuilder.a("bookTime", System.currentTimeMillis())
        // These four values are fixed at 1 whatever the arguments are, so changing them affects
        // every trip created through this method.
        clientBuilder.a("imei", 1)
        clientBuilder.a("osPlatform", 1)
        clientBuilder.a("countryCode", 1)
        clientBuilder.a("platform", 1)
        clientBuilder.a(ApiUrls.withBaseUrl(tripCreationUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    /**
     * 创建出租车行程
     *
     * @param locationPointA 起点
     * @param locationPointB 终点
     * @param bookTime       时间
     * @param thanksFee      小费
     * @param payForPickUp   是否代付车费
     * @param riderTags      乘客标签
     * @param type           行程类型
     * @param responseHandler RestClientBase
     */
    fun createTaxiTrip(locationPointA: LocationPoint,
                       locationPointB: LocationPoint,
                       bookTime: Long,
                       thanksFee: Int,
                       payForPickUp: Int,
                       riderTags: String,
                       type: Int,
                       responseHandler: RestClientBase) {
        // bizType is fixed at 3 here rather than taken from a parameter, so this method only ever
        // sends that one value; no user id or device id goes out, unlike createTrip.
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("bizType", 3)
        clientBuilder.a("startLng", locationPointA.longitude)
        clientBuilder.a("startLat", locationPointA.latitude)
        clientBuilder.a("endLng", locationPointB.longitude)
        clientBuilder.a("endLat", locationPointB.latitude)
        // Start and end addresses come from the two LocationPoint objects under the same
        // originName and destinationName keys the other creation methods use.
        clientBuilder.a("originName", locationPointA.address)
        clientBuilder.a("destinationName", locationPointB.address)
        clientBuilder.a("bookTime", bookTime)
        clientBuilder.a("thanksFee", thanksFee)
        // payForPickUp and type are ints passed as given; no conversion happens here, unlike the
        // carpool methods, which turn their booleans into 0 or 1 before sending.
        clientBuilder.a("payForPickUp", payForPickUp)
        clientBuilder.a("riderTags", riderTags)
        clientBuilder.a("type", type)
        clientBuilder.a(ApiUrls.withBaseUrl(taxiCreateUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    /**
     * Uses the same tripDetailUrl as getTripDetailByOrder; this form also sends userId, while the
     * other sends only orderId, so the two are not interchangeable if the server requires the user
     * id.
     */
    fun getTripDetail(userId: String, orderId: String, responseHandler: RestClientBase) {
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a(userIdKey, userId)
        clientBuilder.a("orderId", orderId)
        clientBuilder.a(ApiUrls.withBaseUrl(tripDetailUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    fun queryCancelStatus(orderId: String, userId: String, responseHandler: RestClientBase) {
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("orderId", orderId)
        clientBuilder.a(userIdKey, userId)
        clientBuilder.a(ApiUrls.withBaseUrl(cancelQueryUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    /**
     * This is the general cancel path with userId, reason and bizType; carpool trips have their
     * own cancelCarpool method, which sends only orderId to a separate path.
     */
    fun cancelTrip(orderId: String, userId: String, bizType: Int, reason: String, responseHandler: RestClientBase) {
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("orderId", orderId)
        clientBuilder.a(userIdKey, userId)
        clientBuilder.a("reason", reason)
        clientBuilder.a("bizType", bizType)
        clientBuilder.a(ApiUrls.withBaseUrl(tripCancelUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    fun queryTravellingTrip(bizType: Int?, userId: String, responseHandler: RestClientBase) {
        val clientBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a(userIdKey, userId)

        // A null bizType leaves the key out entirely instead of sending a placeholder, so the
        // request then carries only userId.
        if (bizType != null) {
            clientBuilder.a("bizType", bizType)
        }

        clientBuilder.a(ApiUrls.withBaseUrl(travellingUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    /*
      查询拼车价格
     */
    fun getCarpoolPrice(startLng: Double, startLat: Double, startAddress: String,
                        endLng: Double, endLat: Double, endAddress: String,
                        bookTime: Long, passengerNum: Int, thanksFee:Int,
                        isIntercity:Boolean, bizType: Int,
                        responseHandler: RestClientBase) {
        // Sends bookTime, passengerNum and thanksFee together with the route; unlike
        // createCarpoolTrip, no gender, joinable or price values go out.
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("bizType", bizType)
        clientBuilder.a("startLng", startLng)
        clientBuilder.a("startLat", startLat)
        clientBuilder.a("endLng", endLng)
        clientBuilder.a("endLat", endLat)
        clientBuilder.a("bookTime", bookTime)
        clientBuilder.a("passengerNum", passengerNum)
        clientBuilder.a("thanksFee", thanksFee)
        var intercityValue = 0
        if (!isIntercity){
            intercityValue = 1
        }
        clientBuilder.a("isIntercity", intercityValue)
        clientBuilder.a("originName", startAddress)
        clientBuilder.a("destinationName", endAddress)
        clientBuilder.a(ApiUrls.withBaseUrl(carpoolPriceUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    /*
      拼车确认行程
     */
    fun createCarpoolTrip(startLng: Double, startLat: Double, startAddress: String,
                        endLng: Double, endLat: Double, endAddress: String,
                        bookTime: Long, isIntercity:Boolean, gender:Int, thanksFee:Int,
                          joinable:Boolean, price: String, joinFee: String, actualFee: String,
                          bizType: Int, passengerNum:Int,
                        responseHandler: RestClientBase) {
        // price, joinFee and actualFee arrive as strings and are passed unchanged, so any
        // formatting is the caller's job; gender is the same int that updateGender sends.
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("bizType", bizType)
        clientBuilder.a("startLng", startLng)
        clientBuilder.a("startLat", startLat)
        clientBuilder.a("endLng", endLng)
        clientBuilder.a("endLat", endLat)
        clientBuilder.a("originName", startAddress)
        clientBuilder.a("destinationName", endAddress)
        clientBuilder.a("bookTime", bookTime)
        clientBuilder.a("passengerNum", passengerNum)
        var intercityValue = 0
        if (!isIntercity){
            intercityValue = 1
        }
        clientBuilder.a("isIntercity", intercityValue)
        clientBuilder.a("gender", gender)
        clientBuilder.a("thanksFee", thanksFee)
        // A true joinable becomes 1 and a false one stays 0, so the server receives an int rather
        // than a boolean.
        var joinableValue = 0
        if (joinable){
            joinableValue = 1
        }
        clientBuilder.a("joinable", joinableValue)
        clientBuilder.a("price", price)
        clientBuilder.a("joinFee", joinFee)
        clientBuilder.a("actualFee", actualFee)
        clientBuilder.a(ApiUrls.withBaseUrl(carpoolCreateUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    /*
      拼车乘客小费提交
     */
    fun submitCarpoolThanksFee(orderId: String, thanksFee:Int, responseHandler: RestClientBase) {
        // Only orderId and the fee are sent, with no user id; submitTaxiThanksFee has the same two
        // keys but takes its arguments in the opposite order.
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("orderId", orderId)
        clientBuilder.a("thanksFee", thanksFee)
        clientBuilder.a(ApiUrls.withBaseUrl(carpoolThanksFeeUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    /*
      拼车确认
     */
    fun confirmCarpool(orderId:String, responseHandler: RestClientBase) {
        // Only orderId is sent; confirmCarpool, queryCarpoolCompanion, getTripDetailByOrder and
        // cancelCarpool all share this one-key shape and differ only by path.
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("orderId", orderId)
        clientBuilder.a(ApiUrls.withBaseUrl(carpoolConfirmUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    /*
      查询拼车同行乘客
     */
    fun queryCarpoolCompanion(orderId: String, responseHandler: RestClientBase) {
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("orderId", orderId)
        clientBuilder.a(ApiUrls.withBaseUrl(carpoolCompanionUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    /*
      gender
     */
    fun updateGender(gender: Int, responseHandler: RestClientBase) {
        // Uses the v2 usermgr path, unlike the chariot paths of most other methods here, and sends
        // no user id alongside the gender value.
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("gender", gender)
        clientBuilder.a(ApiUrls.withBaseUrl(updateGenderUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    /*
      查询行程明细
     */
    fun getTripDetailByOrder(orderId: String, responseHandler: RestClientBase) {
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("orderId", orderId)
        clientBuilder.a(ApiUrls.withBaseUrl(tripDetailUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    /*
      拼车取消行程
     */
    fun cancelCarpool(orderId:String, responseHandler: RestClientBase) {
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("orderId", orderId)
        clientBuilder.a(ApiUrls.withBaseUrl(carpoolCancelUrl))
        RequestSender.sendRequest(clientBuilder,true, responseHandler)
    }

    /*
      get carpool config
     */
    fun queryCarpoolConfig(cityCode:String, bizType: Int, scale: Int = 3,responseHandler: RestClientBase) {
        // scale defaults to 3 but comes before responseHandler, so a caller that omits scale must
        // pass responseHandler as a named argument; queryPremierConfig and queryTaxiConfig have
        // the same parameter layout.
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("cityCode", cityCode)
        clientBuilder.a("bizType", bizType)
        clientBuilder.a("scale", scale)
        clientBuilder.a(ApiUrls.withBaseUrl(carpoolConfigUrl))
        RequestSender.sendRequest(clientBuilder,true, responseHandler)
    }

    fun queryPopupByOrder(tripId: String, userId:String, responseHandler: RestClientBase) {

        // The user id key is written as a literal here rather than through userIdKey; both hold
        // the same text today.
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("orderId", tripId)
        clientBuilder.a("userId", userId)
        clientBuilder.a(ApiUrls.withBaseUrl(popupByOrderUrl))
        RequestSender.sendRequest(clientBuilder,true, responseHandler)
    }

    /**
     * Same three keys as queryCarpoolConfig and queryTaxiConfig; only the path differs, so the
     * three can be changed together.
     */
    fun queryPremierConfig(cityCode: String, bizType: Int, scale: Int = 3, responseHandler: RestClientBase) {
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("cityCode", cityCode)
        clientBuilder.a("bizType", bizType)
        clientBuilder.a("scale", scale)
        clientBuilder.a(ApiUrls.withBaseUrl(premierConfigUrl))
        RequestSender.sendRequest(clientBuilder,true, responseHandler)

    }

    fun queryTaxiConfig(cityCode: String, bizType: Int, scale: Int = 3, responseHandler: RestClientBase) {
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("cityCode", cityCode)
        clientBuilder.a("bizType", bizType)
        clientBuilder.a("scale", scale)
        clientBuilder.a(ApiUrls.withBaseUrl(taxiConfigUrl))
        RequestSender.sendRequest(clientBuilder,true, responseHandler)
    }


    /**
     * 车辆反馈配置
     */
    fun submitCarFeedback(cityCode: String, responseHandler: RestClientBase) {
        // Sends only cityCode and the literal string android under platform to the car feedback
        // config path; createTrip sends platform as the int 1, so the same key carries different
        // types across methods.
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("cityCode", cityCode)
        clientBuilder.a("platform", "android")
        clientBuilder.a(ApiUrls.withBaseUrl(carFeedbackConfigUrl))
        RequestSender.sendRequest(clientBuilder,true, responseHandler)
    }

    /**
     * No values are sent at all, only the path, so no trip, location or user data goes with this
     * request.
     */
    fun getTaxiPrice(responseHandler: RestClientBase) {
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a(ApiUrls.withBaseUrl(taxiPriceUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    /**
     * 出租车小费
     */
    // 提交小费
    fun submitTaxiThanksFee(thanksFee: Int, orderId: String, responseHandler: RestClientBase) {
        // thanksFee comes before orderId in this signature, the reverse of submitCarpoolThanksFee,
        // so swapping calls between the two needs the arguments reordered.
        val clientBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("orderId", orderId)
        clientBuilder.a("thanksFee", thanksFee)
        clientBuilder.a(ApiUrls.withBaseUrl(taxiThanksFeeUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    // 为他人支付车费
    fun payForPickup(tripId: String, responseHandler: RestClientBase) {
        // Takes tripId but sends it as orderId, as payTaxiTrip does; no amount goes out with this
        // request.
        val clientBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("orderId", tripId)
        clientBuilder.a(ApiUrls.withBaseUrl(pickupPayUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    // 支付账单，fee 为 -1 时不传费用
    fun payTaxiTrip(tripId: String, fee: Int, responseHandler: RestClientBase) {
        val clientBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("orderId", tripId)
        // Only the exact value -1 is dropped; any other value, including 0 or other negatives, is
        // sent. For example, fee=0 sends fee 0, while fee=-1 sends just orderId.
        if (fee != -1) {
            clientBuilder.a("fee", fee)
        }

        clientBuilder.a(ApiUrls.withBaseUrl(taxiPayUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    // 出租车反馈配置
    fun submitTaxiFeedback(cityCode: String, responseHandler: RestClientBase) {
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("cityCode", cityCode)
        clientBuilder.a("platform", "android")
        clientBuilder.a(ApiUrls.withBaseUrl(taxiConfigFeedbackUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }

    // 评价
    fun submitTripRating(oid: String, rate: Int, tags: List<EvaluateTag>?, content: String, responseHandler: RestClientBase) {
        // rate passes through as given; tag texts are joined under comment while free text goes
        // under content, so the two keys are easy to mix up when editing.
        val clientBuilder: RequestBuilder = RestClientHolder.createRestClient(AppContext.context())
        clientBuilder.a("orderId", oid)
        clientBuilder.a("rate", rate)

        val sb = StringBuilder()

        // 添加评价标签，以逗号分隔
        if (tags != null && !tags.isEmpty()) {
            // Each tag's text is appended and then a comma, so tags with texts Quiet and Clean
            // give Quiet,Clean, with a comma at the end; a null or empty list leaves the builder
            // empty, so comment is sent as an empty string.
            for (mTag in tags) {
                sb.append(mTag.text)
                sb.append(",")
            }
        }

        clientBuilder.a("comment", sb.toString())
        clientBuilder.a("content", content)
        clientBuilder.a(ApiUrls.withBaseUrl(taxiFeedbackUrl))
        RequestSender.sendRequest(clientBuilder, true, responseHandler)
    }


}
