/*
 * Defines the abstract response body: content type, length and a byte stream, plus a default
 * close() that does nothing. string() decodes the whole stream using the charset from the content
 * type. Builder derives a new body from an existing one, replacing its type, length or stream.
 * create() buffers a stream fully into memory as a standalone body.
 */
package com.sankuai.meituan.retrofit2;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okio.Buffer;

/**
 * HTTP响应的body。
 *
 */
public abstract class ResponseBody implements Closeable {
    /** Returns the content type of the response body. The type of the HTTP {@code content-type}
     * header.
     */
    public abstract String contentType();

    /** Returns the number of bytes in the response body. */
    public abstract long contentLength();

    /**
     * Reads the whole body as a string, using the charset of the content type or UTF-8.
     * Returns null if reading fails.
     */
    public String string() {
        InputStream responseBytes = null;
        String responseContentStr = null;
        // Any failure in parsing, reading or decoding is swallowed, and string() returns null. The
        // stream from source() is closed either way, and a failing close is ignored.
        try {
            // The charset comes from the content type as parsed by OkHttp's MediaType. For
            // example, "text/plain; charset=ISO-8859-1" gives ISO-8859-1, while "application/json"
            // or an unparsable type falls back to UTF-8.
            String charsetName = null;
            if (null != contentType()) {
                MediaType mediaType = MediaType.parse(contentType());
                if (null != mediaType && null != mediaType.charset()) {
                    charsetName = mediaType.charset().name();
                }
            }
            if (null == charsetName) {
                charsetName = "UTF-8";
            }
            responseBytes = source();

            // Reads the stream to its end in memory before decoding it in one step.
            Buffer buffer = new Buffer();
            buffer.readFrom(responseBytes);
            responseContentStr = new String(buffer.readByteArray(), charsetName);
        } catch (Throwable e) {

        }finally {
            if(responseBytes != null){
                try {
                    responseBytes.close();
                }catch (Throwable e){

                }
            }
        }
        return responseContentStr;
    }

    /**
     * Returns a stream that reads the response body.
     */
    public abstract InputStream source();

    /**
     * Closes the response body. Does nothing by default.
     */
    public void close() {
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * As an inner class, a Builder is bound to a ResponseBody instance. The body it builds reads
     * these fields on every call, so setters used after build() change what that body returns.
     */
    public final class Builder {
        private ResponseBody body;
        private String contentType;
        private long contentLength;
        private InputStream inputStream;

        public Builder() {

        }

        /**
         * Copies the type and length but not the stream, so the built body's source() returns null
         * until soure() is called.
         */
        Builder(ResponseBody body) {
            this.body = body;

            this.contentType = body.contentType();
            this.contentLength = body.contentLength();
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder contentLength(long contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public Builder soure(InputStream inputStream) {
            this.inputStream = inputStream;
            return this;
        }

        public ResponseBody build() {
            return new ResponseBody() {
                @Override
                public String contentType() {
                    return Builder.this.contentType;
                }

                @Override
                public long contentLength() {
                    return Builder.this.contentLength;
                }

                @Override
                public InputStream source() {
                    return Builder.this.inputStream;
                }

                @Override
                public void close() {
                    // Closing the built body first closes the body it was derived from, if any,
                    // and then runs the default close.
                    if (null != Builder.this.body) {
                        Builder.this.body.close();
                    }
                    super.close();
                }
            };
        }
    }

    /**
     * Returns a new response body holding all bytes read from {@code inputStream}.
     */
    @Deprecated
    public static ResponseBody create(final String contentType,final long contentLength,InputStream inputStream)
            throws IOException {
        // Reads the whole stream at once, so the returned body no longer depends on inputStream,
        // which is not closed here. A null stream gives an empty body.
        Buffer buffer = new Buffer();
        if(inputStream != null){
            buffer.readFrom(inputStream);
        }
        final ByteArrayInputStream byteArrayInputStream1 = new ByteArrayInputStream(buffer.readByteArray());
        buffer.close();
        return new ResponseBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return contentLength;
            }

            @Override
            public InputStream source() {
                // Every call returns the same ByteArrayInputStream, so once it has been read to
                // the end, later reads see no data. contentLength is returned as given and is not
                // checked against the bytes held.
                return byteArrayInputStream1;
            }

            @Override
            public void close() {
                super.close();
            }
        };
    }
}
