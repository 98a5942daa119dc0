/*
 * Maps any MQTT Message2 to an UnlockMessage tagged "mqtt"; the message content is ignored.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mqtt.Message2
import io.reactivex.functions.Function

internal object MqttSourceMapper : Function<Message2, UnlockMessage> {
    override fun apply(message: Message2): UnlockMessage = UnlockMessage("mqtt")
}
