/*
 * Declares, through Retrofit-style annotations, the passport requests made without a signed-in
 * session. Each method is a form-encoded POST: its named fields and any free params map go in the
 * body, and the parsed answer comes back as an RxJava Observable that does nothing until
 * subscribed. The fingerprint and identity_token fields travel as separate values beside the other
 * arguments.
 */
package com.meituan.passport.api;

import android.support.annotation.RestrictTo;

import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.Ticket;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import rx.Observable;

/**
 * Password reset and third-party profile requests that need no signed-in session.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface OpenApi {
    /**
     * Checks the new password and the SMS code; the ticket answered lets the reset go through.
     */
    @FormUrlEncoded
    @POST(value = "v1/user/resetpassword/check")
    Observable<Ticket> resetPasswordCheck(@Field("password") String encryptedPassword, @Field("verify_code") String verifyCode, @Field("captcha_token") String captchaToken, @Field("fingerprint") String fingerprint, @Field("identity_token") String identityToken);

    /**
     * The new password is sent already encrypted, together with the version of the public key used
     * to encrypt it, as named fields. Every other value of the reset goes through params, whose
     * entries are form-encoded next to them. The answer is only the generic Result, with no
     * ticket.
     */
    @FormUrlEncoded
    @POST(value = "v2/user/resetpassword")
    Observable<Result> resetPasswordV2(@FieldMap Map<String, Object> params, @Field("encrypted_password") String encryptedPassword, @Field("pubkey_version") String pubKeyVersion);

    /**
     * Both values are JSON object strings: the WeChat token answer and the app id.
     */
    @FormUrlEncoded
    @POST(value = "v1/user/weixin/avatar")
    Observable<Object> refreshWeixinAvatar(@Field("access_token_result") String accessTokenResult, @Field("appid") String appId);

    /**
     * Signs in the user bound to the platform account the authorization names.
     */
    @FormUrlEncoded
    @POST(value = "v1/user/oauth/login")
    Observable<User> oauthLogin(@FieldMap Map<String, Object> params, @Field("type") String type, @Field("code") String code, @Field("access_token") String accessToken, @Field("openid") String openId, @Field("unionid") String unionId, @Field("fingerprint") String fingerprint, @Field("identity_token") String identityToken);
}
