/*
 * Holds an immutable HTTP request: URL, method, header list, optional body, two internal flags, a
 * cache origin and a command string. Builder collects these fields, and build() passes them to the
 * package-private full constructor. That constructor checks URL and method and freezes a copy of
 * the headers. newBuilder() copies every field of an existing request back into a Builder, so a
 * request is changed by rebuilding it, not by mutating it.
 */
package com.sankuai.meituan.retrofit2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An HTTP request. 构建HTTP请求的类
 * <p class="caution"><b>注意:</b> 建议通过{@link Request.Builder}构造Request。</p>
 */
public final class Request {
    private final String url;
    private final String method;
    private final List<Header> headers;
    private final RequestBody body;
    private final boolean isAutoDowngrade;
    private final boolean openGzip;
	private final CacheOrigin origin;
	private final String catCmd;

    /** Construct a new request. Most applications should use {@link Request.Builder} instead. */
    @Deprecated
    public Request(String url, String method, List<Header> headerList, RequestBody body) {
        // The deprecated path supplies a freshly built CacheOrigin and an empty command, and turns
        // both flags off.
        this(url, method, headerList, body, false, false, new CacheOrigin.Builder().build(), "");
    }

    Request(String url, String method, List<Header> headers, RequestBody body,
            boolean isAutoDowngrade, boolean openGzip, CacheOrigin origin) {
		this(url, method, headers, body, isAutoDowngrade, openGzip, origin, "");
	}

	Request(String url, String method, List<Header> headers, RequestBody body,
			boolean isAutoDowngrade, boolean openGzip, CacheOrigin origin, String catCmd) {
        // Only URL and method are checked; body, origin and catCmd may be null.
        if (null == url) {
            throw new NullPointerException("URL must not be null.");
        }

        if (null == method) {
            throw new NullPointerException("Method must not be null.");
        }

        this.url = url;
        this.method = method;

        // A null list becomes an empty list. Otherwise the headers are copied into an unmodifiable
        // list, so later changes to the caller's list do not reach this request, and callers of
        // headers() cannot modify it.
        if (null == headers) {
            this.headers = Collections.emptyList();
        } else {
            this.headers = Collections.unmodifiableList(new ArrayList<Header>(headers));
        }

        this.body = body;
        this.isAutoDowngrade = isAutoDowngrade;
        this.origin = origin;
        this.openGzip = openGzip;
        this.catCmd = catCmd;
    }

    public Request.Builder newBuilder() {
        return new Request.Builder(this);
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public List<Header> headers() {
        return this.headers;
    }

    boolean isAutoDowngrade() {
        return isAutoDowngrade;
    }

    boolean isOpenGzip(){
        return this.openGzip;
    }

    public CacheOrigin origin() {
        return origin;
    }

    public String catCommand() {
        return catCmd;
    }

    /**
     * Returns the value of the first header with the specified name (case-insensitive), or null if
     * there is no such header.
     */
    public String header(String name) {
        if (name == null || headers == null || headers.isEmpty()) {
            return null;
        }

        // Scans in order and returns the first match; with headers Accept: a and accept: b,
        // header("ACCEPT") returns a.
        for (Header header : headers) {
            if (name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }

        return null;
    }

    public RequestBody body() {
        return body;
    }

    /**
     * Builds a {@link Request}.
     */
    public static final class Builder {
        private String url;
        private String method;
        private Headers.Builder headersBuilder;
        private RequestBody body;
        private boolean isAutoDowngrade;
        private boolean openGzip;
        private CacheOrigin origin;
		private String catCmd;

        /**
         * A fresh builder has no URL, so build() throws a NullPointerException until url() is
         * called. The two flags start false, and origin and catCmd start null.
         */
        public Builder() {
            this.method = "GET";
            this.headersBuilder = new Headers.Builder();
        }

        /**
         * openGzip is copied, so a request rebuilt from this builder keeps its gzip setting.
         */
        Builder(Request request) {
            this.url = request.url;
            this.method = request.method;
            this.body = request.body;
            // Going through Headers.of gives the builder its own editable header set instead of
            // the request's unmodifiable list.
            this.headersBuilder = Headers.of(request.headers).newBuilder();
            this.isAutoDowngrade = request.isAutoDowngrade;
            this.openGzip = request.openGzip;
			this.origin = request.origin;
			this.catCmd = request.catCmd;
        }

        public Request.Builder url(String url) {
            this.url = url;
            return this;
        }

        public Request.Builder header(String name, String value) {
            headersBuilder.set(name, value);
            return this;
        }

        public Request.Builder headers(List<Header> headers) {
            // Replaces the whole header set rather than merging it with headers added earlier.
            this.headersBuilder = Headers.of(headers).newBuilder();
            return this;
        }

        public Request.Builder addHeader(String name, String value) {
            headersBuilder.add(name, value);
            return this;
        }

        public Request.Builder removeHeader(String name) {
            headersBuilder.removeAll(name);
            return this;
        }

        public Request.Builder body(RequestBody body) {
            this.body = body;
            return this;
        }

		public Request.Builder origin(CacheOrigin origin) {
			this.origin = origin;
			return this;
		}

		public Builder catCommand(String catCmd) {
			this.catCmd = catCmd;
			return this;
		}

		public Request build() {
            // The constructor copies the header list again, so reusing this builder after build()
            // does not change requests already built.
            return new Request(url, method, headersBuilder.build().get(), body,
				isAutoDowngrade, openGzip, origin, catCmd);
        }
    }
}
