package com.zallerex.mobikeapp.api

import com.zallerex.mqtt.Message2
import com.zallerex.mqtt.MqttManager
import io.reactivex.functions.Predicate

internal object MqttUnlockedPredicate : Predicate<Message2> {
    /**
     * Passes only messages on the topic of "unlocked" in MqttManager's config.
     */
    override fun test(message: Message2): Boolean =
            MqttManager.mqtt.getTopicFor("unlocked") == message.topic
}
