/*
 * Response that reports whether password-free payment has been signed, read from the "object"
 * entry.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

/**
 * 查询是否已签约免密支付
 */

public class WxNoAuthPayState extends CommonResponse {
    @SerializedName("object")
    public NoAuthPayState state;

    public class NoAuthPayState {
        @SerializedName("isNoauthPay")
        public int isNoAuthPay;

        /**
         * Only exactly 1 counts as open, so 0, 2 or an absent value (int default 0) all give
         * false.
         */
        public boolean isOpenNoAuthPay() {
            return 1 == isNoAuthPay;
        }
    }


}
