/*
 * Receives the outcome of a report POST. ReportClient calls it from OkHttp's callback and ignores
 * the returned booleans.
 */
package com.meituan.android.common.utils.mtguard.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface ReportCallback {
    boolean onResponseReceived(Response response);

    boolean onRequestFailed(Call call, IOException exception);
}
