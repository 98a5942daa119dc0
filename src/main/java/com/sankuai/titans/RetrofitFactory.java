/*
 * Builds Retrofit clients for a given base URL, with URLConnection as transport and two converter
 * factories tried in order. A custom one sends JSONObject request bodies as UTF-8 JSON text, and a
 * Gson converter handles every other type. The Gson converter factory is created once from
 * GsonHelper's Gson and shared by all later builds.
 */
package com.sankuai.titans;

import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.json.JSONObject;

public final class RetrofitFactory {
    private static RawCall.Factory callFactory;
    private static GsonConverterFactory gsonConverterFactory;

    public static Retrofit createRetrofit(String baseUrl) {
        if (callFactory == null) {
            callFactory = UrlConnectionCallFactory.create();
        }

        // Must run before build so gsonConverterFactory is non-null when it is added below.
        initGsonConverter();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(callFactory)                   // using urlconnection
                .callFactory(UrlConnectionCallFactory.create())
                .addConverterFactory(new Converter.Factory() {
                    // Retrofit asks converter factories in the order they were added, so this one
                    // claims JSONObject bodies before the Gson converter sees them.
                    @Override
                    public Converter<JSONObject, RequestBody> requestBodyConverter(Type type,
                            Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                        // sends JSONObject bodies as raw JSON text
                        if (type == JSONObject.class) {
                            return new Converter<JSONObject, RequestBody>() {
                                @Override
                                public RequestBody convert(JSONObject value) throws IOException {
                                    return toRequestBody(value);
                                }

                                public RequestBody toRequestBody(JSONObject object) throws IOException {
                                    // A null body becomes an empty byte array; otherwise the JSON
                                    // text is encoded as UTF-8, so {"level":3} becomes 11 bytes.
                                    return RequestBodyBuilder.build(object == null ? new byte[0]
                                            : object.toString().getBytes("UTF-8"), "application/json; charset=UTF-8");
                                }
                            };
                        }
                        // Returning null lets Retrofit fall through to the next factory, the Gson
                        // converter.
                        return null;
                    }
                })
                .addConverterFactory(gsonConverterFactory)
                .build();
    }

    private static void initGsonConverter() {
        if (gsonConverterFactory == null) {
            // Created only on the first call; later calls find it set and reuse it.
            gsonConverterFactory = GsonConverterFactory.create(GsonHelper.getInstance().getGson());
        }
    }
}
