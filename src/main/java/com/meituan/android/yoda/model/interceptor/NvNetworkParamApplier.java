/*
 * Adds the RequestParams to a request taken from a p.a chain and returns chain.a with the rebuilt
 * request. apply stores the params and the Request from chain.a() in fields. addHeaders,
 * addQueries and addFormParams then each rebuild this.request from the result of the step before,
 * so every step keeps what earlier steps added. Headers go through the builder, query pairs are
 * appended as raw text to the string from e(), and form fields are appended to the existing body
 * text when isFormPost accepts the request.
 */
package com.meituan.android.yoda.model.interceptor;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.o;
import com.dianping.nvnetwork.p;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NvNetworkParamApplier {

	/**
	 * Replaced by each add step; its final value is what gets passed on.
	 */
	private Request request;
	private InterceptorHelper.RequestParams params;

	NvNetworkParamApplier() {
	}

	rx.c_2<o> apply(p.a chain, InterceptorHelper.RequestParams paramList) {
		this.params = paramList;
		this.request = chain.a();
		addHeaders();
		addQueries();
		addFormParams();
		return chain.a(this.request);
	}

	private void addHeaders() {
		// An empty map leaves this.request untouched, so no builder copy is made.
		if (this.params.headers.size() > 0) {
			Request.Builder builder = this.request.b();
			Iterator<Map.Entry<String, String>> iterator = this.params.headers.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				builder.addHeaders(entry.getKey(), entry.getValue());
			}
			this.request = builder.build();
		}
	}

	private void addQueries() {
		if (this.params.queries.size() > 0) {
			String oldUrl = this.request.e();
			if (oldUrl != null) {
				StringBuilder sb = new StringBuilder(oldUrl);
				// Picks the separator from the current text: "/v" gets "?", "/v?a=1" gets "&", and
				// "/v?a=1&" gets nothing, so the new pairs follow directly.
				if (!oldUrl.contains("?")) {
					sb.append("?");
				} else {
					if (sb.lastIndexOf("&") != sb.length() - 1) {
						sb.append("&");
					}
				}
				// Each pair is appended as key=value& with no escaping. For example, {k=v} on
				// "/v?a=1" becomes "/v?a=1&k=v" once the trailing '&' is removed below.
				Iterator<Map.Entry<String, String>> iterator = this.params.queries.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					sb.append(entry.getKey());
					sb.append('=');
					sb.append(entry.getValue());
					sb.append("&");
				}
				// The map is non-empty here, so the last character is always the '&' after the
				// final pair.
				sb.deleteCharAt(sb.length() - 1);
				Request.Builder builder = this.request.b();
				this.request = builder.url(sb.toString()).build();
			}
		}
	}

	private void addFormParams() {
		// Form fields need both a non-empty map and a body that isFormPost accepts; any other
		// request keeps its body unchanged.
		if (this.params.formFields.size() > 0 && isFormPost(this.request)) {
			String oldParams = readBody(this.request);
			StringBuilder sb = new StringBuilder();
			// Adds a '&' unless the old body already ends with one, e.g. "a=1" plus {b=2} gives
			// "a=1&b=2".
			sb.append(oldParams)
					.append(oldParams.endsWith("&") ? "" : '&')
					.append(encodeParams(this.params.formFields));
			Request.Builder builder = this.request.b();
			// getBytes gets no charset, so the joined text is written with the platform default
			// charset.
			this.request = builder.input(new ByteArrayInputStream(sb.toString().getBytes())).build();
		}
	}

	private boolean isFormPost(Request request) {
		if (request == null) {
			return false;
		}
		// equalsIgnoreCase means "post" in any case also passes.
		if (!"POST".equalsIgnoreCase(request.g())) {
			return false;
		}
		// The form check needs both a body stream (j) and headers (h). Besides url-encoded bodies,
		// it also accepts text/plain content types, matched case-insensitively.
		if (request.j() != null && request.h() != null) {
			Set<Map.Entry<String, String>> entries = request.h().entrySet();
			for (Map.Entry<String, String> entry : entries) {
				if (entry == null) {
					continue;
				}
				if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
					String value = entry.getValue();
					if (value == null) {
						continue;
					}
					value = value.toLowerCase();
					if (value.contains("application/x-www-form-urlencoded") || value.contains("text/plain")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// read request body and into String
	private String readBody(Request request) {
		// An IOException yields an empty string in place of the old body.
		try {
			InputStream inputStream = request.j();
			byte[] body = new byte[inputStream.available()];
			inputStream.read(body);
			return new String(body);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Joins entries as key=value separated by '&' in HashMap iteration order, with no escaping; an
	 * empty map gives "".
	 */
	private String encodeParams(HashMap<String, String> params) {
		if (params.size() > 0) {
			StringBuilder formParams = new StringBuilder();
			Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				formParams.append(entry.getKey());
				formParams.append('=');
				formParams.append(entry.getValue());
				formParams.append("&");
			}
			formParams.deleteCharAt(formParams.length() - 1);
			return formParams.toString();
		}
		return "";
	}
}
