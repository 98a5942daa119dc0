package com.zallerex.app.api;

import com.zallerex.app.api.base.ResponseCommonD;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 用户授权接口
 */
public interface UserAuthApi {
    /**
     * 请求密码是否设置的信息
     * @param mobile 手机号码
     * @return Boolean
     */
    @FormUrlEncoded
    @POST("api/intl/userAuth/hasPassword.do")
    Observable<Response<ResponseCommonD<Boolean>>> checkHasPassword(@Field("mobile") String mobile);
}
