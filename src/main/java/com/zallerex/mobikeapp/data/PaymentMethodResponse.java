/*
 * Parses the payment method list from "object": a red packet balance, the ordered
 * PaymentMethodItem entries and an openUnicom flag.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.util.List;

public class PaymentMethodResponse extends CommonResponse {

  /**
   * Read from the "object" key rather than "data".
   */
  @SerializedName("object")
  public PaymentMethodData data;

  public static class PaymentMethodData {

    /**
     * 红包余额
     */
    @SerializedName("redpacketBalance")
    public int redPacketValue;

    /**
     * 展示列表
     */
    @SerializedName("list")
    public List<PaymentMethodItem> order;

    @SerializedName("openUnicom")
    public boolean openUnicom;
  }

}
