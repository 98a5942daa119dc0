/*
 * Serializable Gson model holding one boolean read from the JSON key isCanceled.
 */
package com.zallerex.mobikeapp.bridge;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CancelResponse implements Serializable {
    @SerializedName("isCanceled")
    public boolean isCanceled;//isCanceled 是否取消；true 已取消 false 未取消
}
