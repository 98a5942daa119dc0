package com.zallerex.mobikeapp.api

import com.zallerex.mqtt.Message2
import com.zallerex.mqtt.MqttManager
import io.reactivex.functions.Predicate

internal object MqttUnlockedPredicate : Predicate<Message2> {
    /**
     * Passes only messages on the topic that MqttManager returns for "unlocked".
     */
    override fun test(message: Message2): Boolean =
            MqttManager.getInstance().getTopic("unlocked") == message.topic
}
