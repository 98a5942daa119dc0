package com.zallerex.mobikeapp.util

import android.content.Context
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.data.LoginInfo
import com.zallerex.mqtt.MqttConfig as BaseMqttConfig
import zallerex.android.common.services.ServiceLocator

class MqttConfig(ctx: Context) : BaseMqttConfig {
    private lateinit var appContext: Context
    private val prefix = "zallerex"

    init {
        appContext = ctx
    }

    override fun getUsername(): String {
        // The username has the form "zallerex-<appId>-1".
        return prefix + "-" + ServiceLocator.getInstance().account.appId + "-1"
    }

    override fun getTopicFor(business: String): String {
        // The topic has the form "zallerex/<business>/<userId>". The last part is empty when no one
        // is logged in, as in "zallerex/ride/".
        return prefix + "/" + business + "/" + getPassword()
    }

    override fun getClientId(): String {
        return ServiceLocator.getInstance().account.deviceId
    }

    // Id of the logged-in user, or an empty string when there is none.
    override fun getPassword(): String {
        var loginInfo = InstanceHolderB.getInstance().loginInfoHolder.loginInfo
        loginInfo?.userId?.let { return it }
        return ""
    }

    // Address of the MQTT broker.
    override fun getServerUrl(): String {
        return "tcp://mqtt.broker.example:1883"
    }

}
