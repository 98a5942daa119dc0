/*
 * One object that serves as an interceptor for all three network stacks. Each intercept entry
 * forwards its chain with the same RequestParams to InterceptorHelper, and instances are created
 * only through ParamInterceptorBuilder, whose addParam fills the headers map.
 */
package com.meituan.android.yoda.model.interceptor;

import com.dianping.nvnetwork.o;
import com.dianping.nvnetwork.p;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.squareup.okhttp.Response;

import java.io.IOException;

public final class YodaParamInterceptor implements p, Interceptor, com.squareup.okhttp.Interceptor {
	private InterceptorHelper.RequestParams params = new InterceptorHelper.RequestParams();

	/**
	 * Private, so the builder is the only way to create one.
	 */
	private YodaParamInterceptor() {
	}

	@Override
	public RawResponse intercept(Interceptor.Chain chain) throws IOException {
		return InterceptorHelper.applyRetrofit(chain, params);
	}

	@Override
	public Response intercept(com.squareup.okhttp.Interceptor.Chain chain) throws IOException {
		return InterceptorHelper.applyOkHttp(chain, params);
	}

	@Override
	public rx.c_2<o> a(p.a chain) {
		return InterceptorHelper.applyNvNetwork(chain, params);
	}

	public static class ParamInterceptorBuilder {

		YodaParamInterceptor interceptor;

        public ParamInterceptorBuilder() {
			interceptor = new YodaParamInterceptor();
		}

		/**
		 * Goes through the overridden put of the headers map, so the pair is stored encoded.
		 * build() hands out this same object, so calls made after build() still change it.
		 */
		public ParamInterceptorBuilder addParam(String key, String value) {
			interceptor.params.headers.put(key, value);
			return this;
		}

		public YodaParamInterceptor build() {
			return this.interceptor;
		}
	}
}
