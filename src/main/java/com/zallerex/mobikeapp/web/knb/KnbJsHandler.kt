/*
 * Implements the web page's JS API on top of DefaultTitansApi. User data comes from UserCenter and
 * location data from LocationServices, with the default location used when there is no fix. Share,
 * image, photo, pay and account-binding calls all answer ERR_NOT_IMPLEMENTED. login either answers
 * with the current user or opens LoginProxyActivity and lets a LoginSubscriber answer when the
 * login event arrives; getFingerprint passes its answer to the KNB environment's executor.
 */
package com.zallerex.mobikeapp.web.knb

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.dianping.titans.js.ResultCallback
import com.dianping.titans.js.jshandler.BaseJsHandler
import com.dianping.titansmodel.CityInfoResult
import com.dianping.titansmodel.BaseResult
import com.dianping.titansmodel.UserInfoResult
import com.meituan.passport.UserCenter
import com.meituan.passport.pojo.User
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.passport.activity.LoginProxyActivity
import com.zallerex.utils.DeviceIdSource
import org.json.JSONObject
import rx.Subscriber
import java.net.HttpCookie

class KnbJsHandler(private val provider: com.meituan.android.common.dfingerprint.b, private val mContext: Context) : com.dianping.titansadapter.DefaultTitansApi(){


    /**
     * A missing UserCenter or user yields userId "-1" with an error message, which login treats as
     * signed out; unionId and type are set in both cases. notifyLoginEvent is true only when
     * newreg equals 1.
     */
    private fun buildUserInfo(): TypedJsonModel {
        val instance = UserCenter.getInstance(mContext)
        val result = TypedJsonModel()
        if (instance != null && instance.user != null) {
            result.userId = instance.user.id.toString()
            result.token = instance.user.token
            result.notifyLoginEvent = instance.user.newreg == 1
            result.safetyLevel = instance.user.safetyLevel
            result.mobile = instance.user.mobile
            result.hasPassword = instance.user.hasPassword
            result.avatarUrl = instance.user.avatarurl
            result.userName = instance.user.username
        } else {
            result.userId = "-1"
            result.errorMsg = "user not login."
        }
        result.unionId = DeviceIdSource.getUnionId()
        result.type = "zallerex"
        return result
    }

    /**
     * Casts the callback to BaseJsHandler so the error string reaches the page through
     * jsCallbackErrorMsg; the five handlers below do the same.
     */
    override fun shareImage(json: JSONObject?, callback: ResultCallback<com.dianping.titansmodel.ChannelResult>?) {
        val baseJsHandler = callback as BaseJsHandler
        baseJsHandler.jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED")
    }

    override fun downloadImage(param: com.dianping.titansmodel.apimodel.CompressParams, callback: ResultCallback<Any>) {
        val baseJsHandler = callback as BaseJsHandler
        baseJsHandler.jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED")
    }

    override fun uploadPhoto(param: com.dianping.titansmodel.apimodel.LocalIdsParams, callback: ResultCallback<Any>) {
        val baseJsHandler = callback as BaseJsHandler
        baseJsHandler.jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED")
    }

    override fun share(param: com.dianping.titansmodel.apimodel.ShareParams?, callback: ResultCallback<com.dianping.titansmodel.ChannelResult>) {
        val baseJsHandler = callback as BaseJsHandler
        baseJsHandler.jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED")
    }

    override fun pay(param: com.dianping.titansmodel.apimodel.PayParams, callback: ResultCallback<Any>) {
        val baseJsHandler = callback as BaseJsHandler
        baseJsHandler.jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED")
    }

    override fun bindAccount(param: com.dianping.titansmodel.apimodel.BindAccountParams, callback: ResultCallback<Any>) {
        val baseJsHandler = callback as BaseJsHandler
        baseJsHandler.jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED")
    }

    /**
     * The keys are lat, lng, velocity, altitude and accuracy, taken from the latest location or
     * the default one; a null callback drops the result.
     */
    override fun getLocation(json: JSONObject?, callback: ResultCallback<com.dianping.titans.js.JsResult>?) {
        val location = LocationServices.locationProvider.locationStream.getValue() ?: LocationServices.defaultLocation
        val data = com.dianping.titans.js.JsResult(JSONObject())
        data.json.put("lat", location.latitude)
        data.json.put("lng", location.longitude)
        data.json.put("velocity", location.speed)
        data.json.put("altitude", location.altitude)
        data.json.put("accuracy", location.accuracy)
        callback?.successCallback(data)
    }


    /**
     * A forceJump argument of true opens the login screen even for a signed-in user, and so does a
     * userId of "-1"; otherwise the current user info is returned at once.
     */
    override fun login(callback: ResultCallback<BaseResult>) {
        val userInfo = buildUserInfo()
        val baseJsHandler = callback as BaseJsHandler
        if ((baseJsHandler.jsBean().argsJson?.optBoolean("forceJump", false) == true) || "-1" == userInfo.userId) {
            val sub = LoginSubscriber(callback)
            // The subscriber starts listening before the activity starts, so an event emitted
            // while the activity launches still reaches it.
            UserCenter.getInstance(mContext).loginEventObservable().subscribe(sub)
            val loginIntent = Intent(baseJsHandler.jsHost().context, LoginProxyActivity::class.java)
            try {
                baseJsHandler.jsHost().context.startActivity(loginIntent)
            } catch (e: Exception) {
                // If the login screen cannot start, the subscription is dropped so no later event
                // answers the page, and the failure reports code -110 with the exception's
                // message.
                sub.unsubscribe()
                val err = BaseResult()
                err.errorCode = -110
                err.errorMsg = e.message
                callback.failCallback(err)
            }

        } else {
            callback.successCallback(userInfo)
        }
    }

    /**
     * When UserCenter.getInstance returns null, the page gets failCallback(null); otherwise logout
     * runs before an empty success.
     */
    override fun logout(callback: ResultCallback<BaseResult>) {
        val userCenter = UserCenter.getInstance(mContext)
        userCenter?.apply {
            this.logout()
            callback.successCallback(null)
        }?:let {
            callback.failCallback(null)
        }

    }

    override fun getUserInfo(callback: ResultCallback<UserInfoResult>) {
        callback.successCallback(buildUserInfo())
    }



    /**
     * locCityId and cityId both carry the location's city code; an empty cityName still fails the
     * call even though those IDs are set.
     */
    override fun getCityInfo(callback: ResultCallback<CityInfoResult>) {
        val cityInfo = CityInfoResult()
        val cityLocation = LocationServices.locationProvider.locationStream.getValue()?:LocationServices.defaultLocation
        cityInfo.locCityId = cityLocation.zallerexCityCode
        cityInfo.cityName = cityLocation.cityName
        cityInfo.cityId = cityLocation.zallerexCityCode
        if(TextUtils.isEmpty(cityInfo.cityName)){
            cityInfo.errorMsg="city info is null"
            callback.failCallback(cityInfo)
        }else{
            callback.successCallback(cityInfo)
        }

    }
    /**
     * Answers a pending login from the first login event. result records that handleLoginResult
     * has already called back, so onCompleted (-100) and onError (-101) only fail a login that
     * never received an event.
     */
    class LoginSubscriber(private val callback: ResultCallback<BaseResult>): Subscriber<UserCenter.LoginEvent?>() {

        private var result: Boolean = false

        override fun onNext(e: UserCenter.LoginEvent?) {
            handleLoginResult(e)
        }

        override fun onCompleted() {
            this.unsubscribe()
            if (result) {
                return
            }
            val err = BaseResult()
            err.errorCode = -100
            callback.failCallback(err)
        }

        override fun onError(e: Throwable) {
            this.unsubscribe()
            if (result) {
                return
            }
            val err = BaseResult()
            err.errorCode = -101
            err.errorMsg = e.message
            callback.failCallback(err)
        }

        fun handleLoginResult(event: UserCenter.LoginEvent?) {
            // Unsubscribing first means only the first event is handled; a null event fails with
            // -102, and an event without a user fails with -103 plus the event type.
            this.unsubscribe()
            if (event == null) {
                val err = BaseResult()
                err.errorCode = -102
                callback.failCallback(err)
                result = true
                return
            }
            val user: User? = event.user
            if (user == null) {
                val err = BaseResult()
                err.errorCode = -103
                err.errorMsg = "event: ${event.type}"
                callback.failCallback(err)
                result = true
                return
            }
            // On success the reply carries the type, user ID, token and union ID, and a "token"
            // HttpCookie built from that token is passed to b.a before the page is answered.
            val userInfo = TypedJsonModel()
            userInfo.type = "zallerex"
            userInfo.userId = user.id.toString()
            userInfo.token = user.token
            userInfo.unionId = DeviceIdSource.getUnionId()
            com.dianping.titans.utils.b.a(HttpCookie("token", userInfo.token))
            callback.successCallback(userInfo)
            result = true
        }
    }

    /**
     * A null result from the a call fails at once; otherwise only the success callback runs
     * through KnbEnvironment.execute, and a false return from execute fails the call with "thread
     * error".
     */
    override fun getFingerprint(param: com.dianping.titansmodel.apimodel.FingerprintParams, callback: ResultCallback<com.dianping.titansmodel.FingerprintResult>) {
        val fingerprint = com.meituan.android.common.mtguard.b.a(provider)
        if (fingerprint == null) {
            val err = com.dianping.titansmodel.FingerprintResult()
            err.errorMsg = "fingerprint is null"
            callback.failCallback(err)
            return
        }
        val run = FingerprintRunnable(fingerprint, callback)
        if(!com.sankuai.meituan.android.knb.KnbEnvironment.getInstance().execute(run)) {
            val err = com.dianping.titansmodel.FingerprintResult()
            err.errorMsg = "thread error"
            callback.failCallback(err)
        }
    }
    /**
     * Holds the fingerprint that was already computed, so run only wraps it in a FingerprintResult
     * and reports success.
     */
    private class FingerprintRunnable(private val fingerprint: String, private val callback: ResultCallback<com.dianping.titansmodel.FingerprintResult>) : Runnable {
        override fun run() {
            val result = com.dianping.titansmodel.FingerprintResult()
            result.fingerprint = fingerprint
            callback.successCallback(result)
        }
    }
}
