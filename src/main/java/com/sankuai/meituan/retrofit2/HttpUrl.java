/*
 * Wraps an OkHttp URL in this package's own type. parse validates text into an instance, and the
 * Builder forwards each part to OkHttp's builder, which does the checking.
 */
package com.sankuai.meituan.retrofit2;

import java.net.URI;

/**
 * An http or https URL, parsed and built by OkHttp's {@link okhttp3.HttpUrl}.
 */
public final class HttpUrl {
    private final okhttp3.HttpUrl url;

    /**
     * Private, so every instance comes from parse or Builder.build and always wraps a non-null
     * URL.
     */
    private HttpUrl(okhttp3.HttpUrl url) {
        this.url = url;
    }

    /** Null when the text is no http or https URL. */
    public static HttpUrl parse(String url) {
        // A null input returns null at once instead of reaching OkHttp's parser.
        okhttp3.HttpUrl parsed = url == null ? null : okhttp3.HttpUrl.parse(url);
        return parsed == null ? null : new HttpUrl(parsed);
    }

    public URI uri() {
        return url.uri();
    }

    @Override
    public String toString() {
        return url.toString();
    }

    public static final class Builder {
        /**
         * Each setter forwards straight to OkHttp, so an invalid part throws at the setter, not at
         * build.
         */
        private final okhttp3.HttpUrl.Builder builder = new okhttp3.HttpUrl.Builder();

        public Builder scheme(String scheme) {
            builder.scheme(scheme);
            return this;
        }

        public Builder host(String host) {
            builder.host(host);
            return this;
        }

        public Builder port(int port) {
            builder.port(port);
            return this;
        }

        public Builder encodedPath(String encodedPath) {
            builder.encodedPath(encodedPath);
            return this;
        }

        public Builder addPathSegments(String pathSegments) {
            builder.addPathSegments(pathSegments);
            return this;
        }

        /** The query as it stands in a URL, already encoded; null for none. */
        public Builder query(String query) {
            builder.encodedQuery(query);
            return this;
        }

        public HttpUrl build() {
            // OkHttp's build fails with IllegalStateException when no scheme or host has been set.
            return new HttpUrl(builder.build());
        }
    }
}
