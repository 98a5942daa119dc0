/*
 * parse catches every exception from Gson, so callers only need to test for null. Null JSON, empty
 * JSON or a null class return null without parsing, and so does the JSON literal null.
 */
package com.dianping.sdk.pike.util;

import com.dianping.sdk.pike.packet.BasePacket;

/**
 * Reads a packet from the JSON the server sent; malformed or empty JSON gives null.
 */
public class PacketUtils {

    public static <T extends BasePacket> T parse(String json, Class<T> cls) {
        if (json == null || json.isEmpty() || cls == null) {
            return null;
        }
        try {
            return JsonUtil.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
