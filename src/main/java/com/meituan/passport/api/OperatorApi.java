/*
 * Declares one-key signup and login calls for two mobile carriers as form-encoded POSTs that each
 * return an rx Observable of User. The signup pair sends only a ticket plus extra params. The
 * login pair also sends an access token, app id and request/response codes. Login methods put uuid
 * in the query string, while signup methods put it in the body.
 */
package com.meituan.passport.api;

import com.meituan.passport.pojo.User;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;

import java.util.Map;

import rx.Observable;

public interface OperatorApi {
    /**
     * Here uuid is a form field rather than a query parameter, so it travels in the POST body.
     */
    @FormUrlEncoded
    @POST(value = "v1/signup/onekey/chinatelecom")
    Observable<User> chinatelecomTicketLogin(@Field("uuid") String uuid, @Field("ticket") String ticket, @Field("fingerprint") String fingerprint, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(value = "v1/signup/onekey/chinamobile")
    Observable<User> chinamobileTicketLogin(@Field("uuid") String uuid, @Field("ticket") String ticket, @Field("fingerprint") String fingerprint, @FieldMap Map<String, Object> params);

    /**
     * Its parameter list matches the login method below, so only the endpoint path tells the two
     * apart.
     */
    @FormUrlEncoded
    @POST(value = "v1/login/onekey/chinatelecom")
    Observable<User> chinatelecomLogin(@Field("access_token") String accessToken, @Query("uuid") String uuid, @Field("fingerprint") String fingerprint, @Field("appid") String chinatelecom_appid, @Field("request_code") String requestCode, @Field("response_code") String responseCode, @Field("ticket") String ticket, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(value = "v1/login/onekey/chinamobile")
    Observable<User> chinamobileLogin(@Field("access_token") String accessToken, @Query("uuid") String uuid, @Field("fingerprint") String fingerprint, @Field("appid") String chinamobile_appid, @Field("request_code") String requestCode, @Field("response_code") String responseCode, @Field("ticket") String ticket, @FieldMap Map<String, Object> params);
}
