/*
 * Wraps an InputStream and reports reads and closing to an optional InputStreamObserver, passing
 * all data through unchanged. ResponseBodySubject creates it and sets the observer. The observer
 * may stay null, and then no callbacks happen. Reads notify from a finally block, and close
 * notifies after the inner stream has closed. skip, mark, reset and available delegate without any
 * callback, so skipped bytes are never reported.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStreamObserver的主题。ResponseBodySubject#source返回这种类型的对象，读取和关闭时通知观察者。
 * 通过ResponseBodySubject#setInputStreamObserver设置后，ResponseBodySubject#source返回的InputStreamSubject
 * 都含有观察者。
 */
public class InputStreamSubject extends InputStream {
    private InputStream inputStream = null;
    private InputStreamObserver inputStreamObserver = null;

    public InputStreamSubject(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    void setInputStreamObserver(InputStreamObserver observer) {
        this.inputStreamObserver = observer;
    }

    public int available() throws IOException {
        return inputStream.available();
    }

    public void close() throws IOException {
        // If the inner close throws, onClose is not called.
        inputStream.close();

        if (null != this.inputStreamObserver) {
            this.inputStreamObserver.onClose();
        }
    }

    public void mark(int readlimit) {
        inputStream.mark(readlimit);
    }

    public boolean markSupported() {
        return inputStream.markSupported();
    }

    /**
     * Reports 1 for any byte, including a byte of value 0, and -1 at end of stream. If the inner
     * read throws, ret stays -1, so the observer still sees -1 before the exception propagates.
     */
    public int read() throws IOException {
        int ret = -1;

        try {
            ret = inputStream.read();
        } finally {
            if (null != this.inputStreamObserver) {
                this.inputStreamObserver.onRead(-1 != ret ? 1 : -1);
            }
        }

        return ret;
    }

    public int read(byte[] b) throws IOException {
        int ret = -1;

        try {
            ret = inputStream.read(b);
        } finally {
            if (null != this.inputStreamObserver) {
                // The inner stream's count is passed on as is; for example, a read that returns
                // 300 bytes calls onRead(300).
                this.inputStreamObserver.onRead(ret);
            }
        }

        return ret;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int ret = -1;

        try {
            ret = inputStream.read(b, off, len);
        } finally {
            if (null != this.inputStreamObserver) {
                this.inputStreamObserver.onRead(ret);
            }
        }

        return ret;
    }

    public synchronized void reset() throws IOException {
        inputStream.reset();
    }

    public long skip(long n) throws IOException {
        return inputStream.skip(n);
    }
}
