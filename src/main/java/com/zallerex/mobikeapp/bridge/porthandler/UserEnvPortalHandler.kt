/*
 * Returns the user's environment to the page as JSON with a success code while the activity is
 * alive. Logged-in users get their token, id, mobile number, country and currency ids, and
 * registration progress from the login service and UserPreferences. Logged-out users get only
 * login false. Both cases include the union device id. The output keys follow the SerializedName
 * annotations on UserEnvHandlerOutput.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.mobikeapp.web.CallbackInvoker
import com.zallerex.utils.DeviceIdSource
import zallerex.android.common.services.ServiceLocator
import java.io.Serializable
import java.lang.ref.WeakReference

class UserEnvPortalHandler(activity: Activity,private val webCallback: CallbackInvoker) : PortHandler {
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    override var callback: BridgeResultCallback? = null

    override fun handle(p: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        activityRef.get()?.let {
            val gson = Gson()
            val output = UserEnvHandlerOutput()
            // Login state is read once here, but each field below calls getLoginInfo() again.
            if (ServiceLocator.Companion.getAppServices().getLoginInfo().isLogin) {
                output.login = true
                output.token = ServiceLocator.Companion.getAppServices().getLoginInfo().token
                output.id = ServiceLocator.Companion.getAppServices().getLoginInfo().id
                output.belong = UserPreferences.getInstance().country.id
                output.mobileNo = ServiceLocator.Companion.getAppServices().getLoginInfo().mobileNo

                output.currency = UserPreferences.getInstance().currency.id
                output.progress = UserPreferences.getInstance().getRegisterProgress(activityRef.get())
                output.uuid = DeviceIdSource.getUnionId()
            } else {
                output.login = false
                output.uuid = DeviceIdSource.getUnionId()
            }
            callback?.onResult(PortalOutput.Result2.successCode(), "success", gson.toJson(output))
        }

    }


    /**
     * Field defaults decide what the page sees for anything handle does not set, such as progress
     * staying at -1.
     */
    class UserEnvHandlerOutput : Serializable{
        @SerializedName("belongid") var belong:Int = 0
        @SerializedName("currencyid") var currency:Int = 0
        @SerializedName("login") var login:Boolean = false
        @SerializedName("userid") var id:String? = null
        @SerializedName("accesstoken") var token:String? = null
        @SerializedName("mobileNo") var mobileNo:String? = null
        @SerializedName("progress") var progress = -1
        /**
         * 全平台设备唯一身份表示（M站，H5，wap）
         */
        @SerializedName("uuid") var uuid:String? = null
    }
}
