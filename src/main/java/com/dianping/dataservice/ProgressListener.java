package com.dianping.dataservice;

/**
 * Subinterface of {@code DataCallback<T, R>} which receives
 * notifications of progress on the delivery of a request.
 *
 * @param <T> the runtime type of the data request
 * @param <R> the runtime type of the data response
 */
public interface ProgressListener<T extends Identifiable, R extends DataResponse> extends DataCallback<T, R> {

    /**
     * Called when the specified request is started.
     *
     * @param request the data request being executed
     */
    void onStart(T request);

    /**
     * Called when progress has been made on the request.
     *
     * @param request the data request which progress has been made to
     * @param count   the progress made so far
     * @param total   the total amount
     */
    void onProgress(T request, int count, int total);

}
