/*
 * Base Gson model for API answers; subclasses add their payload under "object" and narrow
 * isSuccessful by calling this check first.
 */
package com.zallerex.mobikeapp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer common to the app's first API requests: the server's code and message.
 */
public class ApiResult implements Serializable {
    /**
     * The code of a refused request whose message is shown to the user.
     */
    public static final int RESULT_ERR = -1;

    /**
     * If the code key is absent, the field keeps 0, which isSuccessful counts as success.
     */
    @SerializedName("code")
    public int result;
    @SerializedName("message")
    public String errMsg;

    /**
     * Code 0 is a success.
     */
    public boolean isSuccessful() {
        return result == 0;
    }
}
