package com.meituan.passport.api;

import android.support.annotation.RestrictTo;

import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;

import java.util.Map;

import rx.Observable;

/**
 * Account sign-in and the session token.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface AccountApi {
    /**
     * Trades the current token for a fresh one; the app version goes in the query.
     */
    @FormUrlEncoded
    @POST(value = "v1/user/refreshtoken")
    Observable<Result> refeshToken(@FieldMap Map<String, Object> params, @Field("token") String token, @Query("version_name") String version);

    /**
     * Password sign-in; the password in the map is already encrypted under the key version given.
     */
    @FormUrlEncoded
    @POST(value = "v7/account/login")
    Observable<User> loginv7(@FieldMap Map<String, Object> params, @Field("encrypted_password") String encryptedPassword, @Field("pubkey_version") String pubKeyVersion, @Query("deviceId") String deviceId, @Query("guestId") String guestId);

    /**
     * Sign-in with the code sent by SMS, answered by the response code of the SMS request.
     */
    @FormUrlEncoded
    @POST(value = "v3/account/mobilelogin")
    Observable<User> mobileLoginv3(@FieldMap Map<String, Object> params, @Field("response_code") String responseCode, @Field("encrypted_password") String encryptedPassword, @Field("pubkey_version") String pubKeyVersion, @Field("risk_param") String riskParam);
}
