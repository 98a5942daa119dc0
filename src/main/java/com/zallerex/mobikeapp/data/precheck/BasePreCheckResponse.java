/*
 * Generic pre-check response that holds a status code, a message and typed data, with helpers that
 * classify the code as success or not logged in.
 */
package com.zallerex.mobikeapp.data.precheck;

import android.support.annotation.Keep;

@Keep
public class BasePreCheckResponse<T> {


    /**
     * code : 250
     * message : 未登录或登录已过期
     * data : null
     */

    private final int code;
    private String message;
    private T data;

    /**
     * -1 matches neither 0 nor any not-logged-in code, so an unassigned code reads as a failure
     * that is not a login problem.
     */
    public BasePreCheckResponse() {
        code = -1;
    }

    public final int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public final boolean isNotLogin() {
        return code == 250 || code == 102000 || code == 104100 || code == 104200;
    }

    public final String getMessage() {
        return message;
    }

    public final T getData() {
        return data;
    }


}
