/*
 * Reads only the message field from a JSON string.
 */
package com.zallerex.mobikeapp.net.base;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MessageResponse {
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    /**
     * Returns null for null or empty input and when Gson throws, after printing the stack trace,
     * so callers must check for null.
     */
    public static MessageResponse parse(String data) {
        if (TextUtils.isEmpty(data)) return null;
        Gson gson = new Gson();
        MessageResponse response = null;
        try {
            response = gson.fromJson(data, MessageResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
