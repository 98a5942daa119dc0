/*
 * Gson model that splits a balance into its "send" and "real" parts, both kept as BigDecimal for
 * exact decimal amounts.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class BalanceCompose {
    @SerializedName(value = "send")
    public BigDecimal presentBalance;
    @SerializedName(value = "real")
    public BigDecimal realBalance;
}
