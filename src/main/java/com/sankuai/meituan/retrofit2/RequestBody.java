/*
 * Abstract request payload that callers stream with writeTo; ServiceMethod derives the
 * Content-Type header from contentType when no header sets one.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of an HTTP request.
 */
public abstract class RequestBody {
    /** The value of the content-type header, or null. */
    public abstract String contentType();

    /** The number of bytes {@link #writeTo} writes, or -1 when unknown. */
    public abstract long contentLength();

    public abstract void writeTo(OutputStream out) throws IOException;
}
