/*
 * Declares the single upload call for the Retrofit-style client: the body is posted to
 * categoryPath, which @Url puts in place of a fixed path.
 */
package com.meituan.android.common.kitefly;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

/**
 * 日志上报接口：gzip 压缩后的日志包 POST 到分类对应的路径（相对上报地址）。
 */
interface LogUploadService {
    @POST
    Call<ResponseBody> postLogData(@Body RequestBody body, @Url String categoryPath);
}
