/*
 * OkHttp interceptor that, while mock mode is on, reroutes each request to a fixed mock host and
 * adds headers describing the original destination. Otherwise it passes requests through
 * untouched.
 */
package com.sankuai.meituan.android.knb.http;

import android.text.TextUtils;

import com.sankuai.meituan.android.knb.KnbManager;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class AppMockHeaderInterceptor implements Interceptor {

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    if (WebRequestInterceptor.mockEnabled) {
      HttpUrl httpUrl = request.httpUrl();
      // Sets the uuid query parameter, replacing any existing one, before the host is swapped, so
      // both the rerouted URL and the origin headers carry it.
      HttpUrl urlWithUuid = httpUrl
          .newBuilder()
          .setQueryParameter("uuid", KnbManager.getAppInfo().getUuid())
          .build();
      HttpUrl.Builder requestBuilder = urlWithUuid
          .newBuilder()
          .host("appmock.example");

      Request.Builder addHostRequestBuilder =
          request
              .newBuilder()
              .url(requestBuilder.build())
              .addHeader("MKOriginHost", urlWithUuid.host())
              .addHeader("MKScheme", urlWithUuid.scheme())
              .addHeader("MKTunnelType", "http")
              .addHeader("MKAppID", "10");
      // The port header is sent only for a non-default port: https on 8443 sends 8443, while https
      // on 443 sends none.
      if (urlWithUuid.port() != HttpUrl.defaultPort(urlWithUuid.scheme())) {
        addHostRequestBuilder.addHeader("MKOriginPort", urlWithUuid.port() + "");
      }

      // Requests whose URL contains the fixed report-host text also carry the uuid as a header,
      // which is skipped when the uuid is empty.
      if (urlWithUuid.url().toString().contains("report.example")) {
        String uuid = KnbManager.getAppInfo().getUuid();
        if (!TextUtils.isEmpty(uuid)) {
          addHostRequestBuilder.addHeader("mkunionid", uuid);
        }
      }
      request = addHostRequestBuilder.build();
    }

    return chain.proceed(request);
  }

}
