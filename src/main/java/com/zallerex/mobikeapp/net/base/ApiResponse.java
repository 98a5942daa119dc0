/*
 * Generic Gson model of a code, message and data envelope, in which isSuccess treats only code 0
 * as success.
 */
package com.zallerex.mobikeapp.net.base;

import com.google.gson.annotations.SerializedName;

/**
 * Json解析：<br/>
 * {<br/>
 * "code": 0,<br/>
 * "message": "msg", <br/>
 * "data": {...}<br/>
 * }
 */
public class ApiResponse<T> {

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * Returns delayTimeMillis minus (requestTimeMillis minus now), floored at 0. For example, a
     * request time of 5000, now 1000 and delay 3000 give 3000 - 4000, which is clamped to 0.
     */
    public static long remainingWait(long requestTimeMillis, final long delayTimeMillis) {
        long back = delayTimeMillis - (requestTimeMillis - System.currentTimeMillis());
        return back < 0 ? 0 : back;
    }
}
