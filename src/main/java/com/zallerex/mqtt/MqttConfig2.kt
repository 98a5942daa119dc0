/*
 * Wraps an MqttConfig and fixes the QoS used when subscribing at 1.
 */
package com.zallerex.mqtt

data class MqttConfig2(
  val mqtt: MqttConfig
) {
  val qos: Int = 1

  override fun toString(): String {
    return "MqttConfig(mqtt=$mqtt)"
  }
}
