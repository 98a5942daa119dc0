/*
 * Response to the request that starts password-free payment; its "object" entry holds the
 * entrustNoauthUrl value, exposed as authUrl.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

/**
 * 请求免密支付的接口返回
 */

public class WxExemptPWD extends CommonResponse {
    @SerializedName("object")
    public AuthProtoWX info;

    public static class AuthProtoWX {

        //签名协议校验地址
        @SerializedName("entrustNoauthUrl")
        public String authUrl;

    }
}
