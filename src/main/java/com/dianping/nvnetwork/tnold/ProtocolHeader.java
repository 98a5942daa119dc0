/*
 * Holds a frame's type and body length and, for type 1, its parsed secure fields. readSecureHeader
 * reads four unsigned bytes into the secure data. readPayload reads a short-prefixed JSON payload,
 * takes its "z" field as the zip value, then copies the remaining bytes as the body. Both methods
 * need a type 1 header, because only that type creates secureData.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvtunnelkit.logger.TunnelLogger;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolHeader {

    private int type;
    private int bodyLength;

    private SecureProtocolData secureData;

    public ProtocolHeader(int type) {
        this.type = type;
        // Any other type gets no secure data and a body length of 1.
        if (this.type == 1) {
            this.secureData = new SecureProtocolData();
        } else {
            this.bodyLength = 1;
        }
    }

    public int getType() {
        return this.type;
    }

    public int getBodyLength() {
        return this.bodyLength;
    }

    public SecureProtocolData getSecureData() {
        return this.secureData;
    }

    void readSecureHeader(ByteBuffer buffer) {
        this.secureData.version = buffer.get() & 255;
        this.secureData.deviceType = buffer.get() & 255;
        this.secureData.flag = buffer.get() & 255;
        this.secureData.isSecure = (buffer.get() & 255) == 1;
    }

    void readPayload(ByteBuffer buffer) {
        // The length is the buffer's capacity, not its remaining bytes, so the body size below is
        // counted from the buffer's start. A null or empty buffer leaves the length at 0 and reads
        // nothing.
        this.bodyLength = buffer != null ? buffer.capacity() : 0;
        if (this.bodyLength <= 0) {
            return;
        }
        short payloadLen = buffer.getShort();
        int len;
        if (payloadLen > 0) {
            byte[] payload = new byte[payloadLen];

            buffer.get(payload, 0, payloadLen);
            this.secureData.noSecureLength = payloadLen;
            this.secureData.payload = new String(payload);
            // A payload that is not valid JSON is logged, and zip keeps its previous value.
            try {
                JSONObject jsonObject = new JSONObject(this.secureData.payload);
                if (jsonObject.has("z")) {
                    this.secureData.zip = jsonObject.getInt("z");
                }
            } catch (JSONException e) {
                TunnelLogger.logThrowable(e);
            }
        }
        // The body is whatever follows the 2-byte prefix and the payload. For example, capacity 20
        // with a payload of 8 gives 10 body bytes.
        len = this.bodyLength - payloadLen - 2;
        if (len > 0) {
            byte[] body = new byte[len];
            buffer.get(body, 0, len);
            this.secureData.array = body;
        }
    }
}
