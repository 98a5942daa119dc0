/*
 * Gson model of a pay response: a top-level order id plus the "object" payload kept as a single
 * pay info string.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;

public class AliPayDataInfo extends CommonResponse implements Serializable {
    @SerializedName(value = "orderId")
    public String orderId;

    @SerializedName(value = "object")
    public String payInfo;

}
