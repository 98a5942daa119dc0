/*
 * Lets a WebView load requests through a shared OkHttp client and hands the result back as a
 * WebResourceResponse; returning null leaves the request to the WebView. getClient builds that
 * client once, adding the metrics interceptors and then AppMockHeaderInterceptor, whose rerouting
 * is switched by mockEnabled.
 */
package com.sankuai.meituan.android.knb.http;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.meituan.metrics.traffic.reflection.InterceptorManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WebRequestInterceptor {

  /**
   * 动态开启/禁用 mock功能.
   */
  public static boolean mockEnabled;

  private static volatile OkHttpClient okHttpClient;

  /**
   * 返回null, 表示intercept失败，将由WebView的默认机制处理WebResourceRequest.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static WebResourceResponse interceptRequest(WebResourceRequest request)
      throws IOException {

    // POST requests are left to the WebView, since the request is rebuilt below without a body.
    if ("post".equalsIgnoreCase(request.getMethod())) {
      return null;
    }

    OkHttpClient okHttpClient = getClient();

    Headers.Builder headersBuilder = new Headers.Builder();
    if (request.getRequestHeaders() != null) {
      for (Map.Entry<String, String> entry : request.getRequestHeaders().entrySet()) {
        headersBuilder.add(entry.getKey(), entry.getValue());
      }
    }
    Headers headers = headersBuilder.build();

    // The method is copied as given and sent without a body, so only methods that take no body fit
    // here.
    Request idgRequest = new Request.Builder().headers(headers)
        .url(request.getUrl().toString())
        .method(request.getMethod(), null)
        .build();

    Call call = okHttpClient.newCall(idgRequest);
    // Runs synchronously on the caller's thread; network errors propagate as IOException.
    Response idgResponse = call.execute();

    // A failed response releases its body before falling back to the WebView.
    if (idgResponse == null || !idgResponse.isSuccessful()) {
      if (idgResponse != null) {
        idgResponse.body().close();
      }
      return null;
    }

    Headers responseHeaders = idgResponse.headers();
    Map<String, String> responseHeadersMap = new HashMap<>();

    final String DEFAULT_MIME_TYPE = "text/plain";
    String mime = DEFAULT_MIME_TYPE;
    int endOfMime = 0;
    int len = responseHeaders.size();
    for (int i = 0; i < len; i++) {
      String name = responseHeaders.name(i);
      String value = responseHeaders.value(i);

      if ("Content-Type".equalsIgnoreCase(name) && !TextUtils.isEmpty(value)) {
        // Strips parameters, so text/html; charset=utf-8 gives text/html. A value that starts with
        // ';' has index 0 and is kept whole, and a later Content-Type header overrides an earlier
        // one.
        if ((endOfMime = value.indexOf(";")) > 0) {
          mime = value.substring(0, endOfMime);
        } else {
          mime = value;
        }
      }
      // Repeated header names keep only their last value in the map.
      responseHeadersMap.put(name, value);
    }

    // The charset is the one the response declared, or UTF-8 when none is usable.
    String encoding = "UTF-8";
    MediaType contentType = idgResponse.body().contentType();
    try {
      // charset() throws IllegalArgumentException subclasses for illegal or unsupported names,
      // which are caught below.
      if (contentType != null && contentType.charset() != null) {
        encoding = contentType.charset().name();
      }
    } catch (IllegalArgumentException ignored) {
      // Unknown charset names keep UTF-8.
    }
    // The body stream is handed to the WebView unread, so the WebView owns closing it.
    WebResourceResponse resourceResponse = new WebResourceResponse(mime, encoding,
        idgResponse.code(), idgResponse.message(), responseHeadersMap,
        idgResponse.body().byteStream());
    return resourceResponse;
  }

  public static OkHttpClient getClient() {
    if (okHttpClient == null) {
      synchronized (WebRequestInterceptor.class) {
        if (okHttpClient == null) {
          OkHttpClient client = new OkHttpClient();
          // Metrics Hook
          InterceptorManager.addInterceptors(client);
          okHttpClient = client;
          // Added after the metrics interceptors, so it runs after them in the chain and they see
          // the request before it is rerouted.
          okHttpClient.interceptors().add(new AppMockHeaderInterceptor());
        }
      }
    }
    return okHttpClient;
  }
}
