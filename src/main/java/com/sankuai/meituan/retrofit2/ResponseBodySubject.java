/*
 * Wraps a ResponseBody so that its stream is handed out as an InputStreamSubject carrying the
 * current observer, while content type and length pass through. The stream is wrapped lazily on
 * the first source() call and then cached, so every later call returns the same wrapper.
 * setInputStreamObserver also updates an existing wrapper, so the observer applies whether it is
 * set before or after source().
 */
package com.sankuai.meituan.retrofit2;

import java.io.InputStream;

/**
 * ResponseBody的一个包装类。这里仅仅是做了一个中间过渡，根据需要实例化InputStreamSubject对象，
 * 并将InputStreamObserver设置到下层中去
 *
 */
public class ResponseBodySubject extends ResponseBody {
    private ResponseBody responseBody = null;
    private InputStreamSubject inputStreamSubject = null;

    private InputStreamObserver inputStreamObserver = null;

    public ResponseBodySubject(ResponseBody responseBody) {
        this.responseBody = responseBody;
    }

    public String contentType() {
        return this.responseBody.contentType();
    }

    public long contentLength() {
        return this.responseBody.contentLength();
    }

    public InputStream source() {
        if (this.inputStreamSubject == null) {
            InputStream inputStream = this.responseBody.source();
            // A null source is not cached, so the wrapped body is asked again on the next call.
            if (null != inputStream) {
                this.inputStreamSubject = new InputStreamSubject(inputStream);
                this.inputStreamSubject.setInputStreamObserver(this.inputStreamObserver);
            }
        }

        return this.inputStreamSubject;
    }

    void setInputStreamObserver(InputStreamObserver observer) {
        this.inputStreamObserver = observer;
        if (null != this.inputStreamSubject) {
            this.inputStreamSubject.setInputStreamObserver(this.inputStreamObserver);
        }
    }
}
