/*
 * Serializable error detail: a request code read from the request_code JSON key, a numeric code
 * and a message.
 */
package com.meituan.passport.pojo;

import android.support.annotation.RestrictTo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class YodaError implements Serializable {

    @SerializedName(value = "request_code")
    public String requestCode;
    public int code;
    public String message;
}
