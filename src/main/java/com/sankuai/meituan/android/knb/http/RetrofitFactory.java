/*
 * Builds a Retrofit client for each base URL, sharing one lazily created URL-connection call
 * factory and one Gson converter across all of them.
 */
package com.sankuai.meituan.android.knb.http;

import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public final class RetrofitFactory {

  private static RawCall.Factory callFactory;

  private static GsonConverterFactory converterFactory;

  public static Retrofit createRetrofit(String baseUrl) {
    if (callFactory == null) {
      callFactory = UrlConnectionCallFactory.create();
    }

    // The converter uses GsonHolder's Gson, so image-upload responses go through
    // ImageUploadDeserializer.
    initConverter();

    Retrofit.Builder builder = new Retrofit.Builder()
        .baseUrl(baseUrl)
        .callFactory(callFactory)
        .addConverterFactory(converterFactory);
    return builder.build();
  }

  private static void initConverter() {
    if (converterFactory == null) {
      converterFactory = GsonConverterFactory.create(GsonHolder.getInstance().getGson());
    }
  }

}
