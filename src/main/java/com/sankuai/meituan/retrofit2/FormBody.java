/*
 * Builds an application/x-www-form-urlencoded request body. The builder URL-encodes each name and
 * value as it is added and joins the pairs with '&' at build time. The body stores the result once
 * as UTF-8 bytes, so contentLength and writeTo always agree.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A url-encoded form: the fields in the order they were added, as name=value pairs joined by '&'.
 */
public final class FormBody extends RequestBody {
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    private final byte[] content;

    private FormBody(String encoded) {
        try {
            // Encoding happens once, here, so contentLength is the exact byte count that writeTo
            // sends.
            this.content = encoded.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public long contentLength() {
        return content.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }

    public static final class Builder {
        private final List<String> pairs = new ArrayList<String>();

        public Builder add(String name, String value) {
            pairs.add(encode(name) + "=" + encode(value));
            return this;
        }

        public FormBody build() {
            StringBuilder sb = new StringBuilder();
            // Example: add("q", "a b") then add("n", "1&2") gives q=a+b&n=1%262; a builder with no
            // fields gives an empty body of length 0.
            for (String pair : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(pair);
            }
            return new FormBody(sb.toString());
        }

        private static String encode(String s) {
            try {
                // A null name or value becomes an empty string, and spaces are encoded as '+'.
                return URLEncoder.encode(s == null ? "" : s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
