/*
 * Answers a page request for device and app environment. While the activity is still alive, it
 * fills a PlatformEnvHandlerOutput with the OS type, SDK level, channel, language, device model
 * and fixed version values. It then returns that object as JSON with a success code. If the
 * activity has been collected, no result is sent. The request parameter is never read.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import android.os.Build
import com.google.gson.annotations.SerializedName
import com.zallerex.android.app.AppContext
import com.zallerex.common.util.JsonUtils
import com.zallerex.mobikeapp.app.modelApp
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import java.io.Serializable
import java.lang.ref.WeakReference

class PlatformEnvPortalHandler(activity: Activity) : PortHandler {

    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    override var callback: BridgeResultCallback? = null

    override fun handle(params: String?, callback: BridgeResultCallback?) {
        this.callback = callback

        activityRef.get()?.let {
            val output = PlatformEnvHandlerOutput().apply {
                os = "1"
                osversion = Build.VERSION.SDK_INT.toString()
                channel = modelApp.channelCode
                language = AppContext.getInstance().language()
                // Manufacturer and model each get an upper-case first letter and are joined by a
                // single space.
                model = "${Build.MANUFACTURER.capitalize()} ${Build.MODEL.capitalize()}"
                appversion = "8.34.1"
                appcode = 83401
                // The build string is the same literal as appcode, turned into text.
                build = 83401.toString()
            }
            callback?.onResult(PortalOutput.Result2.successCode(), "success", JsonUtils.toJson(output))
        }

    }


    /**
     * The JSON field names come from the SerializedName keys, not the property names. For example,
     * build is written as appbuild and channel as store.
     */
    class PlatformEnvHandlerOutput : Serializable {
        /**
         * 应用版本号
         */
        @SerializedName("appcode") var appcode: Int = 0
        /**
         * 应用版本名
         */
        @SerializedName("appversion") var appversion: String? = null
        /**
         * 应用构建号
         */
        @SerializedName("appbuild") var build: String? = null
        /**
         * 应用商城渠道号
         */
        @SerializedName("store") var channel: Int = 0
        /**
         * 当前语言
         */
        @SerializedName("language") var language: String? = null

        /**
         * 设备型号
         */
        @SerializedName("model") var model: String? = null
        /**
         * 操作系统类型
         */
        @SerializedName("os") var os: String? = null
        /**
         * 操作系统版本号
         */
        @SerializedName("osversion") var osversion: String? = null
    }
}
