/*
 * Result of a request: status, headers, payload bytes, success flag and an extra object have
 * getters only, while code and message are public fields read and written directly.
 */
package dianping.com.remoteshark;

import java.util.HashMap;

public class SharkResult {
    private int status;
    private HashMap<String, String> headers;

    private byte[] payload;

    public int code;
    public String message;
    private boolean success;

    private Object extra;

    public int getStatus() {
        return status;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public boolean isSuccess() {
        return success;
    }

    public byte[] getPayload() {
        return payload;
    }

    public Object getExtra() {
        return extra;
    }
}
