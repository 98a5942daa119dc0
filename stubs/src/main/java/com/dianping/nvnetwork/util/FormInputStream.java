// Stand-in for the group's network SDK form body, which no registry serves.
package com.dianping.nvnetwork.util;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A request body of URL-encoded form fields (key=value joined by '&'), in the given charset.
 */
public class FormInputStream extends ByteArrayInputStream {
    private final String charset;

    public FormInputStream(Map<String, String> form, String charset) {
        super(encode(form, charset));
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }

    private static byte[] encode(Map<String, String> form, String charset) {
        StringBuilder sb = new StringBuilder();
        try {
            if (form != null) {
                for (Map.Entry<String, String> e : form.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), charset)).append('=');
                    if (e.getValue() != null) {
                        sb.append(URLEncoder.encode(e.getValue(), charset));
                    }
                }
            }
            return sb.toString().getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(charset, e);
        }
    }
}
