/*
 * Receives an enqueued call's outcome: onResponse for any HTTP status, onFailure when no response
 * arrived.
 */
package com.sankuai.meituan.retrofit2;

/**
 * The result of an enqueued call, on the main thread: a response, whatever its code, or the
 * failure that left none.
 */
public interface Callback<T> {
    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
