/*
 * Adds the RequestParams to a retrofit2 request and returns chain.proceed with the result. apply
 * stores the params and chain.request() in fields, then runs addHeaders, addQueries and
 * addFormParams in that order, each rebuilding this.request from the step before. The URL here is
 * a plain string, so query pairs are appended as text after a '?' or '&'. Form fields are encoded
 * by FormBody and joined onto the body of an existing url-encoded POST.
 */
package com.meituan.android.yoda.model.interceptor;

import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.FormBody;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

final class RetrofitParamApplier {

	private Request request;
	private InterceptorHelper.RequestParams params;

	RetrofitParamApplier() {

	}

	RawResponse apply(Interceptor.Chain chain, InterceptorHelper.RequestParams paramList) throws IOException {
		this.params = paramList;
		this.request = chain.request();
		addHeaders();
		addQueries();
		addFormParams();
		return chain.proceed(this.request);
	}

	private void addHeaders() {
		// Nothing is rebuilt when the map is empty.
		if (this.params.headers.size() > 0) {
			Request.Builder builder = this.request.newBuilder();
			Iterator<Map.Entry<String, String>> iterator = this.params.headers.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				builder.addHeader(entry.getKey(), entry.getValue()).build();
			}
			this.request = builder.build();
		}
	}

	private void addQueries() {
		if (this.params.queries.size() > 0) {
			String oldUrl = this.request.url();
			// A null URL leaves the request without the query pairs.
			if (oldUrl != null) {
				StringBuilder sb = new StringBuilder(oldUrl);
				// "/p" gets "?", "/p?a=1" gets "&", and "/p?a=1&" gets no separator.
				if (!oldUrl.contains("?")) {
					sb.append("?");
				} else {
					if (sb.lastIndexOf("&") != sb.length() - 1) {
						sb.append("&");
					}
				}
				// Pairs are appended raw, and the trailing '&' is dropped after the loop, so {k=v}
				// on "/p?a=1" gives "/p?a=1&k=v".
				Iterator<Map.Entry<String, String>> iterator = this.params.queries.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					sb.append(entry.getKey());
					sb.append('=');
					sb.append(entry.getValue());
					sb.append("&");
				}
				sb.deleteCharAt(sb.length() - 1);
				Request.Builder builder = this.request.newBuilder();
				this.request = builder.url(sb.toString()).build();
			}
		}
	}

	private void addFormParams() {
		if (this.params.formFields.size() > 0 && isFormPost(this.request)) {
			// FormBody is used only to encode the new fields; readBody reads its body back as text
			// for the join below.
			FormBody.Builder builder = new FormBody.Builder();
			Iterator<Map.Entry<String, String>> iterator = this.params.formFields.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				builder.add(entry.getKey(), entry.getValue());
			}
			//Combine two kinds of params.
			//First part: The origin params of request.body
			String oldParams = readBody(this.request.body());
			StringBuilder sb = new StringBuilder();
			//Second part: Add a '&' link tow parts
			sb.append(oldParams)
					.append(oldParams.length() > 0 ? '&' : "")
					//Third part: Encode our new params
					.append(readBody(builder.build()));
			// The new body is the joined text as bytes in the default charset, labelled
			// url-encoded UTF-8. The method is left as it was, which isFormPost required to be
			// POST.
			Request.Builder builder1 = this.request.newBuilder();
			this.request = builder1.body(RequestBodyBuilder.build(sb.toString().getBytes(), "application/x-www-form-urlencoded;charset=UTF-8")).build();
		}
	}

	/**
	 * Unlike the OkHttp check, the content type here is a raw string searched case-sensitively, so
	 * "application/x-www-form-urlencoded;charset=UTF-8" passes and an upper-case type does not.
	 * The method must be exactly "POST".
	 */
	private boolean isFormPost(Request request) {
		if (request == null) {
			return false;
		}

		//return if request is not post
		if (!TextUtils.equals(request.method(), "POST")) {
			return false;
		}

		//return if body is null
		RequestBody requestBody = request.body();
		if (requestBody == null) {
			return false;
		}

		//return if content type is null
		String contentType = requestBody.contentType();
		if (contentType == null) {
			return false;
		}

		//return if type is not xwwwformurlencoded
		if (!contentType.contains("x-www-form-urlencoded")) {
			return false;
		}

		return true;
	}

	//Writes the body into a UTF-8 string
	private String readBody(RequestBody requestBody) {
		// There is no null check here: callers pass either the body isFormPost found non-null or a
		// freshly built FormBody. An IOException prints its trace and yields "".
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			requestBody.writeTo(stream);
			return stream.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
