/*
 * Checks that the MQTT manager singleton reports not connected before init. Connect, subscribe and
 * disconnect each emit an error through their stream rather than throwing.
 */
package com.zallerex.mqtt;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MqttManagerTest {

    @Test
    public void everyCallFailsBeforeInit() {
        assertFalse(MqttManager.INSTANCE.isConnected());
        MqttManager.INSTANCE.connect().test().assertErrorMessage("Client is Not been inited!");
        MqttManager.INSTANCE.subscribe("lock").test().assertErrorMessage("Client is Not been inited!");
        MqttManager.INSTANCE.disconnect().test().assertErrorMessage("Client is Not been inited!");
    }
}
