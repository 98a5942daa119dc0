/*
 * Holds a request outcome built only through success or failure, each of which sets one of result
 * and error. isSuccessful also needs a non-null result, so success(null) still reads as
 * unsuccessful while carrying no error.
 */
package com.zallerex.mobikeapp;

/**
 * The outcome of a background request: the parsed answer when the request went through, else the
 * error that stopped it.
 */
public class TaskResponse<T> {
    private final T result;
    private final Exception error;

    private TaskResponse(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public static <T> TaskResponse<T> success(T result) {
        return new TaskResponse<>(result, null);
    }

    public static <T> TaskResponse<T> failure(Exception error) {
        return new TaskResponse<>(null, error);
    }

    public boolean isSuccessful() {
        return error == null && result != null;
    }

    public T getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }
}
