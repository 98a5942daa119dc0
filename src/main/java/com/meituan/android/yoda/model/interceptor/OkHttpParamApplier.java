/*
 * Adds the RequestParams to an OkHttp request and returns chain.proceed with the result. apply
 * stores the params and chain.request() in fields, then runs addHeaders, addQueries and
 * addFormParams in that order, each starting from the request the step before produced. Queries go
 * through HttpUrl.Builder. Form fields are encoded by FormEncodingBuilder and joined onto the body
 * of an existing url-encoded POST.
 */
package com.meituan.android.yoda.model.interceptor;

import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okio.Buffer;

final class OkHttpParamApplier {

	private Request request;
	private InterceptorHelper.RequestParams params;

	OkHttpParamApplier() {
	}

	Response apply(Interceptor.Chain chain, InterceptorHelper.RequestParams paramList) throws IOException {
		this.params = paramList;
		this.request = chain.request();
		addHeaders();
		addQueries();
		addFormParams();
		return chain.proceed(this.request);
	}

	private void addHeaders() {
		// With no headers the request object is passed on as it came.
		if (this.params.headers.size() > 0) {
			Request.Builder builder = this.request.newBuilder();
			Iterator<Map.Entry<String, String>> iterator = this.params.headers.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				builder.addHeader(entry.getKey(), entry.getValue());
			}
			this.request = builder.build();
		}
	}

	private void addQueries() {
		if (this.params.queries.size() > 0) {
			// addQueryParameter appends and percent-encodes each pair, so an existing parameter of
			// the same name stays and a second one is added.
			HttpUrl.Builder httpUrlBuilder = this.request.httpUrl().newBuilder();
			Iterator<Map.Entry<String, String>> iterator = this.params.queries.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				httpUrlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
			}
			Request.Builder requestBuilder = this.request.newBuilder();
			this.request = requestBuilder.url(httpUrlBuilder.build()).build();
		}
	}

	private void addFormParams() {
		if (this.params.formFields.size() > 0 && isFormPost(this.request)) {
			// The builder is used only to produce the encoded text of the new fields, which
			// readBody turns back into a string below.
			FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
			Iterator<Map.Entry<String, String>> iterator = this.params.formFields.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				formEncodingBuilder.add(entry.getKey(), entry.getValue());
			}
			//Combine two kinds of params.
			//First part: The origin params of request.body
			String oldParams = readBody(this.request.body());
			// With an old body "a=1" and fields {b=2} the result is "a=1&b=2"; with an empty old
			// body it is just "b=2".
			StringBuilder sb = new StringBuilder();
			//Second part: Add a '&' link tow parts
			sb.append(oldParams)
					.append(oldParams.length() > 0 ? '&' : "")
					//Third part: Encode our new params
					.append(readBody(formEncodingBuilder.build()));
			Request.Builder requestBuilder = this.request.newBuilder();
			// post() sets the method along with the body, and the content type is always the
			// url-encoded UTF-8 one.
			this.request = requestBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), sb.toString())).build();
		}
	}

	/**
	 * Accepts only a method of exactly "POST", since TextUtils.equals is case-sensitive, with a
	 * body whose media subtype is x-www-form-urlencoded in any case; a multipart body fails the
	 * last test.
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
		MediaType contentType = requestBody.contentType();
		if (contentType == null) {
			return false;
		}

		// Checked before toLowerCase, which would throw on a null subtype.
		if (contentType.subtype() == null) {
			return false;
		}

		//return if type is not xwwwformurlencoded
		if (!TextUtils.equals(contentType.subtype().toLowerCase(), "x-www-form-urlencoded")) {
			return false;
		}

		return true;
	}

	//Writes the body into a UTF-8 string, empty when there is no body
	private String readBody(RequestBody requestBody) {
		try {
			final Buffer buffer = new Buffer();
			if (requestBody != null) {
				// writeTo fills the okio Buffer with the body bytes; an IOException from it also
				// returns "".
				requestBody.writeTo(buffer);
				return buffer.readUtf8();
			} else {
				return "";
			}
		} catch (IOException e) {
			return "";
		}
	}
}
