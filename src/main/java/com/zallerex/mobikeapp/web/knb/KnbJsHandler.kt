package com.zallerex.mobikeapp.web.knb

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.dianping.titans.js.b
import com.dianping.titans.js.jshandler.BaseJsHandler
import com.dianping.titansmodel.c_2
import com.dianping.titansmodel.f
import com.dianping.titansmodel.h
import com.meituan.android.common.mtguard.MTGuard
import com.meituan.passport.UserCenter
import com.meituan.passport.pojo.User
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.passport.activity.LoginProxyActivity
import com.zallerex.utils.DeviceIdSource
import org.json.JSONObject
import rx.Subscriber
import java.net.HttpCookie

class KnbJsHandler(private val provider: com.meituan.android.common.dfingerprint.b, private val mContext: Context) : com.dianping.titansadapter.a(){


    private fun buildUserInfo(): TypedJsonModel {
        val instance = UserCenter.getInstance(mContext)
        val result = TypedJsonModel()
        if (instance != null && instance.user != null) {
            result.a = instance.user.id.toString()
            result.d = instance.user.token
            result.e = instance.user.newreg == 1
            result.j = instance.user.safetyLevel
            result.k = instance.user.mobile
            result.l = instance.user.hasPassword
            result.m = instance.user.avatarurl
            result.n = instance.user.username
        } else {
            result.a = "-1"
            result.h = "user not login."
        }
        result.b = DeviceIdSource.getUnionId()
        result.type = "zallerex"
        return result
    }

    override fun b(json: JSONObject?, callback: b<com.dianping.titansmodel.g>?) {
        val baseJsHandler = callback as BaseJsHandler
        baseJsHandler.jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED")
    }

    override fun a(param: com.dianping.titansmodel.apimodel.c_2, callback: b<Any>) {
        val baseJsHandler = callback as BaseJsHandler
        baseJsHandler.jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED")
    }

    override fun a(param: com.dianping.titansmodel.apimodel.f, callback: b<Any>) {
        val baseJsHandler = callback as BaseJsHandler
        baseJsHandler.jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED")
    }

    override fun a(param: com.dianping.titansmodel.apimodel.g?, callback: b<com.dianping.titansmodel.g>) {
        val baseJsHandler = callback as BaseJsHandler
        baseJsHandler.jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED")
    }

    override fun a(param: com.dianping.titansmodel.apimodel.h, callback: b<Any>) {
        val baseJsHandler = callback as BaseJsHandler
        baseJsHandler.jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED")
    }

    override fun a(param: com.dianping.titansmodel.apimodel.a, callback: b<Any>) {
        val baseJsHandler = callback as BaseJsHandler
        baseJsHandler.jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED")
    }

    override fun a(json: JSONObject?, callback: b<com.dianping.titans.js.d>?) {
        val location = LocationServices.getLocationProvider().b().c() ?: LocationServices.getDefaultLocation()
        val data = com.dianping.titans.js.d()
        data.a("lat", location.latitude)
        data.a("lng", location.longitude)
        data.a("velocity", location.speed)
        data.a("altitude", location.altitude)
        data.a("accuracy", location.accuracy)
        callback?.successCallback(data)
    }


    override fun a(callback: b<f>) {
        val userInfo = buildUserInfo()
        val baseJsHandler = callback as BaseJsHandler
        if ((baseJsHandler.jsBean().d?.optBoolean("forceJump", false) == true) || "-1" == userInfo.a) {
            val sub = LoginSubscriber(callback)
            UserCenter.getInstance(mContext).loginEventObservable().subscribe(sub)
            val loginIntent = Intent(callback.jsHost.h() as Context, LoginProxyActivity::class.java)
            try {
                callback.jsHost.h().startActivity(loginIntent)
            } catch (e: Exception) {
                sub.unsubscribe()
                val err = com.dianping.titansmodel.f()
                err.f = -110
                err.h = e.message
                callback.failCallback(err)
            }

        } else {
            callback.successCallback(userInfo)
        }
    }

    override fun d(callback: b<f>) {
        val userCenter = UserCenter.getInstance(mContext)
        userCenter?.apply {
            this.logout()
            callback.successCallback(null)
        }?:let {
            callback.failCallback(null)
        }

    }

    override fun c(callback: b<h>) {
        callback.successCallback(buildUserInfo())
    }



    override fun b(callback: b<c_2>) {
        val cityInfo = com.dianping.titansmodel.c_2()
        val cityLocation = LocationServices.getLocationProvider().b().c()?:LocationServices.getDefaultLocation()
        cityInfo.d = cityLocation.zallerexCityCode
        cityInfo.c = cityLocation.cityName
        cityInfo.b = cityLocation.zallerexCityCode
        if(TextUtils.isEmpty(cityInfo.c)){
            cityInfo.h="city info is null"
            callback.failCallback(cityInfo)
        }else{
            callback.successCallback(cityInfo)
        }

    }
    class LoginSubscriber(private val callback: b<f>): Subscriber<UserCenter.LoginEvent?>() {

        private var result: Boolean = false

        override fun onNext(e: UserCenter.LoginEvent?) {
            handleLoginResult(e)
        }

        override fun onCompleted() {
            this.unsubscribe()
            if (result) {
                return
            }
            val err = com.dianping.titansmodel.f()
            err.f = -100
            callback.failCallback(err)
        }

        override fun onError(e: Throwable) {
            this.unsubscribe()
            if (result) {
                return
            }
            val err = com.dianping.titansmodel.f()
            err.f = -101
            err.h = e.message
            callback.failCallback(err)
        }

        fun handleLoginResult(event: UserCenter.LoginEvent?) {
            this.unsubscribe()
            if (event == null) {
                val err = com.dianping.titansmodel.f()
                err.f = -102
                callback.failCallback(err)
                result = true
                return
            }
            val user: User? = event.user
            if (user == null) {
                val err = com.dianping.titansmodel.f()
                err.f = -103
                err.h = "event: ${event.type}"
                callback.failCallback(err)
                result = true
                return
            }
            val userInfo = TypedJsonModel()
            userInfo.type = "zallerex"
            userInfo.a = user.id.toString()
            userInfo.d = user.token
            userInfo.b = DeviceIdSource.getUnionId()
            com.dianping.titans.utils.b.a(HttpCookie("token", userInfo.d))
            callback.successCallback(userInfo)
            result = true
        }
    }

    override fun a(param: com.dianping.titansmodel.apimodel.d, callback: b<com.dianping.titansmodel.d>) {
        val fingerprint = MTGuard.deviceFingerprintData(provider)
        if (fingerprint == null) {
            val err = com.dianping.titansmodel.d()
            err.h = "fingerprint is null"
            callback.failCallback(err)
            return
        }
        val run = FingerprintRunnable(fingerprint, callback)
        if(!com.sankuai.meituan.android.knb.i.a().b(run)) {
            val err = com.dianping.titansmodel.d()
            err.h = "thread error"
            callback.failCallback(err)
        }
    }
    private class FingerprintRunnable(private val fingerprint: String, private val callback: b<com.dianping.titansmodel.d>) : Runnable {
        override fun run() {
            val result = com.dianping.titansmodel.d()
            result.a = fingerprint
            callback.successCallback(result)
        }
    }
}
