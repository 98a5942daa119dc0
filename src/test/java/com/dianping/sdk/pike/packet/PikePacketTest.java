/*
 * Checks that Pike packets serialize under their one-letter JSON keys and that PacketUtils.parse
 * reads server acks, returning null for input it cannot parse.
 */
package com.dianping.sdk.pike.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dianping.sdk.pike.util.PacketUtils;

import org.json.JSONObject;
import org.junit.Test;

public class PikePacketTest {

    @Test
    public void packetsGoOutUnderTheirWireKeys() throws Exception {
        // bizId, roomId and count go out under "b", "r" and "c".
        RoomPullPacket pull = new RoomPullPacket();
        pull.bizId = "biz";
        pull.roomId = "r1";
        pull.count = 20;
        JSONObject json = new JSONObject(pull.toJson());
        assertEquals("biz", json.getString("b"));
        assertEquals("r1", json.getString("r"));
        assertEquals(20, json.getInt("c"));
        // getSize must equal the byte length of toJson(), encoded with the platform default
        // charset.
        assertEquals(pull.toJson().getBytes().length, pull.getSize());
    }

    @Test
    public void serverAnswersAreReadWithTheirStatus() {
        // "s":1 means success and "s":0 means failure. Malformed JSON and an empty string both
        // yield null rather than an exception.
        assertTrue(PacketUtils.parse("{\"s\":1}", ServerAckPacket.class).isSuccess());
        assertFalse(PacketUtils.parse("{\"s\":0}", ServerAckPacket.class).isSuccess());
        assertNull(PacketUtils.parse("{not json", ServerAckPacket.class));
        assertNull(PacketUtils.parse("", ServerAckPacket.class));
    }
}
