/*
 * Wraps a RawResponse so that its body is handed out as a ResponseBodySubject carrying the current
 * InputStreamObserver. URL, code, reason and headers pass straight through. The body is wrapped
 * lazily on the first body() call and then cached. setInputStreamObserver pushes the observer into
 * an existing wrapper, so the observer reaches the body whether it is set before or after body()
 * is called.
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.util.List;

/**
 * RawResponse的一个包装类。它的作用是：在包装了InputStream后，获取到RawResponse时，需要将InputStream返回对象（ResponseBody）
 * 也包装一下，这里仅仅是做了一个中间过渡，根据需要实例化ResponseBodySubject对象，并将InputStreamObserver设置到下层中去
 *
 */
public class RawResponseSubject implements RawResponse {
    private RawResponse rawResponse = null;
    private ResponseBodySubject responseBodySubject = null;

    private InputStreamObserver inputStreamObserver = null;

    public RawResponseSubject(RawResponse rawResponse) {
        this.rawResponse = rawResponse;
    }

    public String url() {
        return this.rawResponse.url();
    }

    public int code() {
        return this.rawResponse.code();
    }

    public String reason() {
        return this.rawResponse.reason();
    }

    public List<Header> headers() {
        return this.rawResponse.headers();
    }

    public ResponseBody body() {
        if (this.responseBodySubject == null) {
            ResponseBody rowBody = this.rawResponse.body();
            // A null raw body is not cached, so each later call asks the raw response again and
            // returns null until it yields a body.
            if (null != rowBody) {
                this.responseBodySubject = new ResponseBodySubject(rowBody);
                this.responseBodySubject.setInputStreamObserver(this.inputStreamObserver);
            }
        }

        return this.responseBodySubject;
    }

    void setInputStreamObserver(InputStreamObserver observer) {
        this.inputStreamObserver = observer;
        if (null != this.responseBodySubject) {
            this.responseBodySubject.setInputStreamObserver(this.inputStreamObserver);
        }
    }
}
