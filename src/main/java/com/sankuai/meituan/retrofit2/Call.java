/*
 * Defines a single-use HTTP request that runs either synchronously or in the background; clone
 * yields an unsent copy for retrying.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;

/**
 * One request of a service method, sent once: at once on this thread, or on a background thread
 * with the result handed to a callback. Clone it to send it again.
 */
public interface Call<T> extends Cloneable {
    Response<T> execute() throws IOException;

    void enqueue(Callback<T> callback);

    Call<T> clone();
}
