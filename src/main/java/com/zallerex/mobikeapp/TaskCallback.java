/*
 * Single callback that receives a request's TaskResponse, whether the request succeeded or failed.
 */
package com.zallerex.mobikeapp;

/**
 * Receives the outcome of a request that {@link com.zallerex.mobikeapp.api.ApiClient} runs in the
 * background; it is called on the main thread.
 */
public interface TaskCallback<T> {
    void onTaskSuccess(TaskResponse<T> task);
}
