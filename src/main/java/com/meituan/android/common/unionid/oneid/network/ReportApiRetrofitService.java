/*
 * Declares the two calls the union-id reporter sends, each returning an unexecuted Call whose raw
 * body the caller reads. Because @Url replaces the path, callers pass the endpoint themselves for
 * every request.
 */
package com.meituan.android.common.unionid.oneid.network;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.PUT;
import com.sankuai.meituan.retrofit2.http.Url;

/**
 * The union-id service's report endpoints: the body goes to the given URL (relative to the base)
 * by POST or PUT.
 */
interface ReportApiRetrofitService {
    @POST
    Call<ResponseBody> postData(@Url String url, @Body RequestBody body);

    @PUT
    Call<ResponseBody> putData(@Url String url, @Body RequestBody body);
}
