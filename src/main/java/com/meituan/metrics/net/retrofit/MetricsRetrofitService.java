/*
 * Declares the single upload endpoint: a POST to whatever URL the caller passes, carrying a
 * prebuilt body, with headers marking it gzip-encoded.
 */
package com.meituan.metrics.net.retrofit;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.http.AUTODOWNGRADE;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

public interface MetricsRetrofitService {

    @AUTODOWNGRADE()
    @POST()
    @Headers({"Accept-Charset: UTF-8" , "Content-Encoding: gzip"})
    Call<Object> postMetricsData(@Url String url, @Body RequestBody requestBody);
}
