/*
 * Holds one received MQTT message's topic and raw payload, with hashing and printing based on the
 * payload's byte contents.
 */
package com.zallerex.mqtt

import java.util.Arrays

data class Message2(
  val topic: String?,
  val payload:ByteArray?
) {
  override fun toString(): String {
    return "Message(topic=$topic, message=${Arrays.toString(payload)})"
  }

  override fun hashCode(): Int {
    var result = topic?.hashCode() ?: 0
    result = 31 * result + (payload?.let { Arrays.hashCode(it) } ?: 0)
    return result
  }
}
