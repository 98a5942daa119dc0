/*
 * Builds a new applier for each intercepted request and hands it the chain and the shared
 * RequestParams. Each applier copies the request and adds the headers, then the queries, then the
 * form fields, before passing the request on down the chain.
 */
package com.meituan.android.yoda.model.interceptor;

import com.dianping.nvnetwork.o;
import com.dianping.nvnetwork.p;
import com.meituan.android.yoda.util.DisplayUtils;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

//Used by YodaParamInterceptor to hand a request to the applier of its network stack:
// OkHttp
// Retrofit
// NVNetwork
final class InterceptorHelper {

	//Headers, query parameters and form fields to add to each request
	static class RequestParams {
		/**
		 * Keys and values both go through DisplayUtils.encode on put and putAll, so every entry is
		 * stored in encoded form; queries and formFields below keep their values exactly as given.
		 */
		HashMap<String, String> headers = new HashMap() {
			@Override
			public Object put(Object key, Object value) {
				return putEncoded((String) key, (String) value);
			}

			// Calls super.put rather than put so the already-encoded pair is not encoded a second
			// time by the override above.
			public String putEncoded(String key, String value) {
				return (String) super.put(DisplayUtils.encode(key), DisplayUtils.encode(value));
			}

			@Override
			public void putAll(Map map) {
				for (Object o : map.entrySet()) {
					Map.Entry<String, String> entry = (Map.Entry<String, String>) o;
					putEncoded(entry.getKey(), entry.getValue());
				}
			}
		};
		HashMap<String, String> queries = new HashMap<String, String>();
		HashMap<String, String> formFields = new HashMap<String, String>();
	}

	/**
	 * A new applier per call is needed because appliers keep the request and params in fields, and
	 * one shared instance would mix concurrent requests together.
	 */
	static Response applyOkHttp(Interceptor.Chain chain, RequestParams params) throws IOException {
		return new OkHttpParamApplier().apply(chain, params);
	}

	static RawResponse applyRetrofit(com.sankuai.meituan.retrofit2.Interceptor.Chain chain, RequestParams params) throws IOException {
		return new RetrofitParamApplier().apply(chain, params);
	}

	static rx.c_2<o> applyNvNetwork(p.a chain, RequestParams params) {
		return new NvNetworkParamApplier().apply(chain, params);
	}
}
