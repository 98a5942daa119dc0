/*
 * Root of all packets. Each packet gives its numeric type and is turned into JSON through
 * JsonUtil, and its size is measured from that JSON.
 */
package com.dianping.sdk.pike.packet;

import com.dianping.sdk.pike.util.JsonUtil;

public abstract class BasePacket {

    /**
     * 包类型
     */
    public abstract int getType();

    public String toJson() {
        return JsonUtil.toJson(this);
    }

    public int getSize() {
        try {
            // Counts bytes in the platform default charset. Any exception during serialization
            // gives a size of 0.
            return toJson().getBytes().length;
        } catch (Exception e) {
        }
        return 0;
    }

}
