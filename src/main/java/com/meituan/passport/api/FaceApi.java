/*
 * Declares the face-verification HTTP calls as annotated interface methods. Each call is a
 * form-encoded POST: its @Field values go in the request body, uuid goes in the URL query string,
 * and the reply arrives as an rx Observable of the matching response type. Collection and opening
 * start from a token. The login flow starts from an encrypted user id and a ticket, and ends with
 * a User. FaceApiFactory supplies this interface class and its base URL.
 */
package com.meituan.passport.api;

import android.support.annotation.RestrictTo;

import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.response.FaceCollectResult;
import com.meituan.passport.pojo.response.FaceLoginApplyResult;
import com.meituan.passport.pojo.response.FaceOpenApplyResult;
import com.meituan.passport.pojo.response.FaceOpenResult;
import com.meituan.passport.pojo.response.FaceShowResult;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;

import java.util.Map;

import rx.Observable;

/**
 * Lint-level restriction: use from code outside this library group is flagged.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)

public interface FaceApi {
    @FormUrlEncoded
    @POST(value = "v1/faceCollect/isshow")
    Observable<FaceCollectResult> faceCollect(@Field("token") String token, @Field("collect_source") int collect_source, @Field("fingerprint") String fingerprint, @Query("uuid") String uuid);

    @FormUrlEncoded
    @POST(value = "v1/login/verify/face/isshow")
    Observable<FaceShowResult> showFaceLogin(@Field("cipher_userid") String cipher_userid, @Field("fingerprint") String fingerprint, @Query("uuid") String uuid);

    @FormUrlEncoded
    @POST(value = "v1/login/verify/face/loginapply")
    Observable<FaceLoginApplyResult> faceLoginApply(@Field("ticket") String ticket, @Field("request_code") String requestCode, @Field("response_code") String responseCode, @Field("fingerprint") String fingerprint, @Query("uuid") String uuid, @Field("sim_mask_mobile") String sim_mask_mobile);

    @FormUrlEncoded
    @POST(value = "v1/login/verify/face/open")
    Observable<FaceOpenResult> faceOpen(@Field("token") String token, @Field("collect_source") int collect_source, @Field("request_code") String verify_request_code, @Field("response_code") String response_code_data, @Field("fingerprint") String fingerprint, @Query("uuid") String uuid);

    /**
     * The params map is flattened into form fields next to the named ones, so the caller decides
     * which extra keys this endpoint receives.
     */
    @FormUrlEncoded
    @POST(value = "v1/login/verify/face/openapply")
    Observable<FaceOpenApplyResult> faceOpenApply(@FieldMap Map<String, Object> params, @Field("request_code") String requestCode, @Field("response_code") String responseCode, @Field("fingerprint") String fingerprint, @Query("uuid") String uuid);

    /**
     * Unlike the other calls, the reply is parsed straight into a User rather than a face-specific
     * result type.
     */
    @FormUrlEncoded
    @POST(value = "v1/login/verify/face/login")
    Observable<User> faceLogin(@FieldMap Map<String, Object> params, @Field("fingerprint") String fingerprint, @Query("uuid") String uuid);
}
