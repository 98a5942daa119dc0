/*
 * Exposes the mocar booking, order, payment, verification and car-command endpoints as Rx Singles
 * and Completables. Each method builds either a parameter map or a multipart form body and passes
 * it with a response parser to api.http.ioRequest. Methods whose response wraps a payload unwrap
 * it with map, either on data or on payId. Command-style calls convert to Completable, so callers
 * learn only success or failure. Request parameters are read when the method is called, not when
 * the result is subscribed.
 */
package com.zallerex.mobikeapp.mocar.api

import com.zallerex.common.util.MapBuilder
import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.mocar.data.MocarBookingResponse
import com.zallerex.mobikeapp.mocar.data.MocarCancelCountResponse
import com.zallerex.mobikeapp.mocar.data.MocarCarInfo
import com.zallerex.mobikeapp.mocar.data.MocarCouponData
import com.zallerex.mobikeapp.mocar.data.MocarCouponResponse
import com.zallerex.mobikeapp.mocar.data.MocarDepositAndReturnPayId
import com.zallerex.mobikeapp.mocar.data.MocarDepositAndReturnPayIdResponse
import com.zallerex.mobikeapp.mocar.data.MocarEndOrderData
import com.zallerex.mobikeapp.mocar.data.MocarEndOrderResponse
import com.zallerex.mobikeapp.mocar.data.MocarInitStateResponse
import com.zallerex.mobikeapp.mocar.data.MocarIsLocakbleResponse
import com.zallerex.mobikeapp.mocar.data.MocarOpenCities
import com.zallerex.mobikeapp.mocar.data.MocarOrderdetailResponse
import com.zallerex.mobikeapp.mocar.data.MocarParkingDetailResponse
import com.zallerex.mobikeapp.mocar.data.MocarParkingLocations
import com.zallerex.mobikeapp.mocar.data.MocarPayId
import com.zallerex.mobikeapp.mocar.data.MocarUserGuide
import com.zallerex.mobikeapp.mocar.data.MocarUserGuideResponse
import com.zallerex.mobikeapp.mocar.data.UserMocarBooking
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import zallerex.android.common.services.ServiceLocator
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.snailya.kotlinparsergenerator.d

/**
 * Mocar endpoints, each built with api.http.ioRequest. Most calls are wrapped in api.cacheSingle and
 * observed on the main thread, so subscribers get results on the UI thread.
 */
object MocarApi {
  
  /**
   * 获取所有站点数据
   */
  fun listParkingLocations(cityCode: String?): Single<MocarParkingLocations> {
    // "country" is always sent as "0", as in getOpenCities, while citycode is passed through as
    // given, including null.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/parking/location/list",
        MapBuilder.of("citycode", cityCode, "country", "0"), MocarParkingLocations).observeMainSingle()
    )
  }
  
  /**
   * 获取mocar开通的城市列表
   */
  fun getOpenCities(): Single<MocarOpenCities> {
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/opencity/list", MapBuilder.of("country", "0"), MocarOpenCities).observeMainSingle()
    )
  }
  
  /**
   * 获取状态
   */
  fun getInitState(): Single<MocarInitStateResponse> {
    // No parameters are sent, so the server decides the current state from the request's session.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/initState/current", emptyMap(), MocarInitStateResponse).observeMainSingle()
    )
  }
  
  
  /**
   * 获取订单详情
   */
  fun getOrderDetail(orderId: String): Single<MocarOrderdetailResponse> {
    // The userId is read from api.userSession when this method runs, so a Single created before a
    // session change still carries the old id.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/order/detail",
        MapBuilder.of("userId", api.userSession.userId, "orderId", orderId), MocarOrderdetailResponse).observeMainSingle()
    )
  }
  
  /**
   * 使用指南
   */
  fun getUsingGuide(carTypeId: String): Single<List<MocarUserGuide>> {
    // The map to data sits inside observeMainSingle, so unwrapping runs before the switch to the
    // main thread and subscribers receive only the guide list.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/guide/getUsingGuide",
        MapBuilder.of("carTypeId", carTypeId), MocarUserGuideResponse).map { it.data }.observeMainSingle()
    )
  }
  
  /**
   * 获取站点详情
   */
  fun getParkingDetail(countryCode: String, cityCode: String, parkingId: Int): Single<MocarParkingDetailResponse> {
    // parkingId goes into the map as an Int, unlike the String ids used elsewhere, and country
    // here comes from the caller rather than the fixed "0".
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/parking/detail/get",
        MapBuilder.of("country", countryCode, "citycode", cityCode, "parkingId", parkingId),
        MocarParkingDetailResponse).observeMainSingle()
    )
  }
  
  /**
   * 创建预订
   */
  fun createBooking(parkingID: String, carId: String, location: Location): Single<UserMocarBooking> {
    // The map sits outside api.cacheSingle, so cacheSingle wraps the whole MocarBookingResponse
    // and data is extracted afterwards. The parkingID argument is sent as sourceParkingId, and the
    // location is sent as lon/lat.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/booking/create",
        MapBuilder.of("carId", carId, "sourceParkingId", parkingID, "lon", location.longitude, "lat", location.latitude),
        MocarBookingResponse).observeMainSingle()
    ).map { it.data }
  }
  
  /**
   * 创建订单
   */
  fun createOrder(): Completable {
    // toCompletable discards whatever d.d() parses, so the caller sees only completion or the
    // request error.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/order/createOrderAndPoll", emptyMap(), d.d()).observeMainSingle()
    ).toCompletable()
  }
  
  /**
   *  检查是否可以锁车
   */
  fun isLockable(): Single<MocarCarInfo> {
    // The response's data is typed as MocarCarInfo, which becomes the emitted value.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/order/isLockable", emptyMap(), MocarIsLocakbleResponse).observeMainSingle()
    ).map { it.data }
  }
  
  /**
   * 锁车结束行程
   */
  fun lockAndEndOrder(): Single<MocarEndOrderData> {
    // The data of MocarEndOrderResponse becomes the emitted MocarEndOrderData.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/order/lockAndEndOrderAndPoll", emptyMap(), MocarEndOrderResponse).observeMainSingle()
    ).map { it.data }
  }
  
  /** 报告短途行程 */
  fun reportShortTrip(carId: String): Completable {
    // Only the carId is sent, and the parsed body is dropped by toCompletable.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/reportFault/shortTripReport", MapBuilder.of("carId", carId), d.d()).observeMainSingle()
    ).toCompletable()
  }
  
  /**
   * 创建押金并返回支付Id
   */
  fun createDepositAndReturnPayId(): Single<MocarDepositAndReturnPayId> {
    // Takes no parameters and emits only the data field of the deposit response.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/deposit/createDepositAndReturnPayId", emptyMap(),
        MocarDepositAndReturnPayIdResponse).observeMainSingle()
    ).map { it.data }
  }
  
  /**
   * 校验身份证姓名和号码
   */
  fun checkIdCode(idCardName: String, idCardNo: String): Single<Unit> {
    // This call is neither wrapped in api.cacheSingle nor moved to the main thread, so callers get
    // whatever threading ioRequest itself provides.
    return api.http.ioRequest("/api/user/usermgr/idcodeCheck",
      MapBuilder.of("userid", api.userSession.userId, "idcard_name", idCardName, "idcard_number", idCardNo), d.d())
  }
  
  /**
   * 预览优惠券价格
   * @param couponUserId 优惠券的用户Id
   * @param nonuse 是否不使用优惠券
   */
  fun previewCouponAmount(couponUserId: String?, nonuse: Int?): Single<MocarCouponData> {
    // Both arguments are nullable and go into the map unchanged, so either may be sent as null.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/coupon/previewAmount",
        MapBuilder.of("couponUserId", couponUserId, "nonuse", nonuse), MocarCouponResponse).observeMainSingle()
    ).map { it.data }
  }
  
  
  /**
   * 支付订单
   * @param couponUserId 优惠券的用户Id
   */
  fun pay(couponUserId: String?): Single<String> {
    // MocarPayId is parsed directly, without a data wrapper, and the Single emits only its payId
    // string.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/order/pay", MapBuilder.of("couponUserId", couponUserId), MocarPayId).observeMainSingle()
    ).map { it.payId }
  }
  
  /**
   * 通过人脸数据校验身份证
   */
  fun verifyIdCodeWithFacialData(idCardName: String, idCardNo: String, delta: String, images: Map<String, ByteArray>): Completable {
    // Builds a form-encoded multipart body, unlike the parameter maps used by the other calls.
    val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
    // Every image becomes its own part under the same field name "images", with the map key used
    // as the filename. For example, two entries produce two "images" parts.
    for ((key, value) in images) {
      builder.addFormDataPart("images", key, RequestBody.create(MediaType.parse("image/*"), value))
    }
    builder.addFormDataPart("idcard_name", idCardName)
    builder.addFormDataPart("idcard_number", idCardNo)
    builder.addFormDataPart("delta", delta)
    // The user id comes from ServiceLocator.session rather than api.userSession, and is added only
    // for a logged-in user.
    if (ServiceLocator.session.user.isLoggedIn) {
      builder.addFormDataPart("userid", ServiceLocator.session.user.userId)
    }
    // This ioRequest overload takes the parser first and then the built body, instead of a path
    // with a parameter map.
    return api.cacheSingle(
      api.http.ioRequest("/api/user/usermgr/verifyIdCodeWithFacialData", d.d(), builder.build()).observeMainSingle()
    ).toCompletable()
  }
  
  /**
   * 上传驾照
   */
  fun verifyDrivingLicense(file: File): Completable {
    val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
    // The file is attached under licenseImg with its own name and the type image/jpg. OkHttp reads
    // the file only when the body is written, so the file must still exist at send time.
    builder.addFormDataPart("licenseImg", file.name, RequestBody.create(MediaType.parse("image/jpg"), file))
    if (ServiceLocator.session.user.isLoggedIn) {
      builder.addFormDataPart("userid", ServiceLocator.session.user.userId)
    }
    return api.cacheSingle(
      api.http.ioRequest("/api/user/usermgr/verifyDrivingLicense", d.d(), builder.build()).observeMainSingle()
    ).toCompletable()
  }
  
  /**
   *  闪灯
   */
  fun doubleFlash(): Completable {
    // The car commands send empty parameters, so the target car is decided server-side from the
    // session.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/command/doubleFlash", emptyMap(), d.d()).observeMainSingle()
    ).toCompletable()
  }
  
  /**
   *  锁车
   */
  fun lock(): Completable {
    // Like the other commands, the response is discarded and only success or error reaches the
    // caller.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/command/lock", emptyMap(), d.d()).observeMainSingle()
    ).toCompletable()
  }
  
  /**
   *  响笛
   */
  fun ringBell(): Completable {
    // Uses the same empty-body command pattern as doubleFlash and lock.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/command/ringBell", emptyMap(), d.d()).observeMainSingle()
    ).toCompletable()
  }
  
  /**
   *  开锁
   */
  fun unlock(): Completable {
    // Follows the same pattern as lock, on the unlock path.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/command/unlock", emptyMap(), d.d()).observeMainSingle()
    ).toCompletable()
  }
  
  /**
   * 查询用户今日预订车辆的取消次数
   * @return 取消次数
   */
  fun getTodayCancelCount(): Single<Int> {
    // The response's data is the cancel count, emitted as an Int.
    return api.cacheSingle(
      api.http.ioRequest("/api/mocar/booking/todayCancelCount", emptyMap(), MocarCancelCountResponse).observeMainSingle()
    ).map { it.data }
  }
}
