package com.zallerex.app.api;

import com.zallerex.app.api.base.ResponseCommonD;
import com.zallerex.app.api.response.RedPacketAward;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.POST;

/**
 * 有效红包信息
 */
public interface RedPacketApi {
    /**
     * 获取有效的红包
     * @return RedPacketAward
     */
    @POST("api/wechat/wxcash/getEffectiveWxCash")
    Observable<Response<ResponseCommonD<RedPacketAward>>> getEffectiveWxCash();
}
