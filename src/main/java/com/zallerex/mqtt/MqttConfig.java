/*
 * Supplies MQTT connection settings and maps a key to a topic string.
 */
package com.zallerex.mqtt;

public interface MqttConfig {

    String getServerUrl();

    String getClientId();

    String getUsername();

    String getPassword();

    String getTopicFor(String key);
}
