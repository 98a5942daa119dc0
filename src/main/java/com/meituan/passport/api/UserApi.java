/*
 * Declares the logout report as a form-encoded POST, answered as an RxJava Observable of the
 * generic Result.
 */
package com.meituan.passport.api;

import android.support.annotation.RestrictTo;

import com.meituan.passport.pojo.Result;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import rx.Observable;

/**
 * Requests about the signed-in user's session.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface UserApi {
    /**
     * The password arrives already encrypted, with its key version; every other value goes through
     * params.
     */
    @FormUrlEncoded
    @POST(value = "v1/user/logout")
    Observable<Result> reportLogoutInfo(@Field("encrypted_password") String encryptedPassword, @Field("pubkey_version") String pubKeyVersion, @FieldMap Map<String, Object> params);
}
