package com.meituan.android.yoda.network.retrofit;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Path;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.Map;

/**
 * The verification service. Each answer is a YodaResult's JSON; an image comes as Base64 in the
 * data's "image".
 */
interface YodaApi {

    @FormUrlEncoded
    @POST("yoda/page")
    Call<ResponseBody> page(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("yoda/image")
    Call<ResponseBody> image(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("yoda/verify/{id}")
    Call<ResponseBody> verify(@Path("id") int id, @FieldMap Map<String, String> fields);

    @POST("yoda/upload/{id}")
    Call<ResponseBody> upload(@Path("id") int id, @QueryMap Map<String, String> fields, @Body RequestBody file);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> notify(@Url String url, @FieldMap Map<String, String> fields);
}
