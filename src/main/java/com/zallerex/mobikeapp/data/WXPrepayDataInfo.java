/*
 * Response that carries an order id and the prepay data read from the JSON key "object"; the class
 * is also marked Serializable.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;
import com.zallerex.common.model.wx.WXPrepayInfo;

import java.io.Serializable;

/**
 * 微信预拟单结果返回的实体信息
 */

public class WXPrepayDataInfo extends CommonResponse implements Serializable {
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("object")
    public WXPrepayInfo prepayInfo;
}
