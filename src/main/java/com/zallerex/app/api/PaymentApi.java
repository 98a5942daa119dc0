package com.zallerex.app.api;

import com.zallerex.app.api.base.ResponseBase;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 支付接口
 */
public interface PaymentApi {
    /**
     * 开通支付分
     * @param userId 用户id
     * @return ResponseBase
     */
    @FormUrlEncoded
    @POST("api/v2/pay/openscore.do")
    Observable<Response<ResponseBase>> openScore(@Field("userId") String userId);

    /**
     * 使用积分支付会员卡
     * @param userId 用户id
     * @param payType 支付类型
     * @param totalFee 金额
     * @param cardId 会员卡id
     * @return ResponseBase
     */
    @FormUrlEncoded
    @POST("api/monthcard/monthcard/pay/pointspay.do")
    Observable<Response<ResponseBase>> payWithPoints(@Field("userId") String userId,
                                            @Field("payType") int payType,
                                            @Field("totalfee") long totalFee,
                                            @Field("cardId") String cardId);
}
