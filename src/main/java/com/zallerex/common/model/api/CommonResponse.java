/*
 * Gson maps the JSON keys code and message onto these public fields, and the class is
 * Serializable.
 */
package com.zallerex.common.model.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonResponse implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;

}
