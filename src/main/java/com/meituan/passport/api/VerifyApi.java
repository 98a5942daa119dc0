/*
 * Declares the request for a verification page's data as a form-encoded POST whose answer arrives
 * as an RxJava Observable of YodaResult.
 */
package com.meituan.passport.api;

import android.support.annotation.RestrictTo;

import com.meituan.passport.pojo.YodaResult;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import rx.Observable;

/**
 * The verification pages' data.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface VerifyApi {
    /**
     * The three keys are sent as given, with no free map for extra fields.
     */
    @FormUrlEncoded
    @POST(value = "v1/verify/pagedata")
    Observable<YodaResult> getPageData(@Field("page_key") String pageKey, @Field("appkey") String appKey, @Field("request_key") String requestKey);
}
