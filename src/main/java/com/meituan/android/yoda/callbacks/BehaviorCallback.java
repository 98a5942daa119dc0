/*
 * Sends a behavior verification under id 71 together with the collected behavior string. It then
 * requests the final response from the notify URL and turns the first reply's data into one
 * listener call: a next verification method, a response code, or an empty response.
 * TrajectoryBuilder assembles the behavior string as JSON from environment values (zone, client,
 * timestamps, count, timeout) and touch traces whose coordinates are cut to three decimals.
 * Callers build the string first, pass it to the constructor, then call requestBehavior.
 */
package com.meituan.android.yoda.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.util.DisplayUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

public final class BehaviorCallback extends ActivityCallback {

    private static final String TAG = "g";

    public BehaviorCallback(FragmentActivity context, ActionCallback listener, String behavior, String token) {
        super(context);
        this.listener = listener;
        this.behavior = behavior;
        this.token = token;
    }

    private String behavior;

    private String token;

    /**
     * Errors from either request go only to listener.onError, and nothing else is reported on
     * those paths.
     */
    public void requestBehavior(final String requestCode) {
        HashMap<String, String> additional = new HashMap<>();
        additional.put("behavior", behavior);

        NetworkHelper.getInstance().sendWithResult(TAG, 71, token, requestCode, "0", additional, new ResultCallback<YodaResult>() {
            @Override
            public void onSuccess(final String pRequestCode, final YodaResult result) {
                // The second request's body is not read; the decision below uses only the data
                // from the first reply.
                sendRequest(pRequestCode, new ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(final String pRequestCode, ResponseBody result1) {
                        boolean isReportedResult = false;
                        if (result.data != null) {
                            Object nextVerifyMethodId = result.data.get("nextVerifyMethodId");
                            int nextMethodId;
                            if (nextVerifyMethodId != null) {
                                // A return of -2147483647 means no usable id, and the code then
                                // checks response_code instead. For example, a nextVerifyMethodId
                                // of "5" gives onNextVerify(code, 5, null) and no response call.
                                nextMethodId = DisplayUtils.parseIntOrDefault(nextVerifyMethodId.toString(), -2147483647);
                                if (nextMethodId != -2147483647) {
                                    isReportedResult = true;
                                    if (listener != null) {
                                        listener.onNextVerify(pRequestCode, nextMethodId, null);
                                    }
                                } else {
                                    nextVerifyMethodId = null;
                                }
                            }

                            // Checked only when no usable next method id was found, so a valid
                            // next id wins over response_code.
                            if (nextVerifyMethodId == null) {
                                Object kittyResult = result.data.get("response_code");
                                if (kittyResult != null) {
                                    isReportedResult = true;
                                    if (listener != null) {
                                        listener.onYodaResponse(pRequestCode, kittyResult.toString());
                                    }
                                }
                            }
                        }

                        // Covers null data and data holding neither key, so on success the
                        // listener hears exactly one outcome.
                        if (!isReportedResult && listener != null) {
                            listener.onYodaResponse(pRequestCode, "");
                        }
                    }

                    @Override
                    public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                        if (listener != null) {
                            listener.onError(requestCode, error);
                        }
                    }
                });
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                if (listener != null) {
                    listener.onError(requestCode, error);
                }
            }
        });
    }

    /**
     * Setters fill env, addTrajectory fills the trajectory array, and build puts both into one
     * JSON object.
     */
    public static class TrajectoryBuilder {
        private Map<String, Object> env = new HashMap<>();
        private Map<String, Object> data = new HashMap<>();

        /**
         * Holds one map per non-empty trace, each with a "point" and an "orientation" entry.
         */
        private HashMap<String, Object>[] trajectories;

        /**
         * Never reset, so a second addTrajectory call appends after the traces of the first.
         */
        private int index = 0;

        public TrajectoryBuilder setZone(float paramX, float paramY) {
            float[] zone = new float[]{paramX, paramY};
            env.put("zone", zone);
            return this;
        }

        public TrajectoryBuilder setClient(float paramX, float paramY) {
            float[] client = new float[]{paramX, paramY};
            env.put("client", client);
            return this;
        }

        public TrajectoryBuilder setTimestamp(long start, long end) {
            long[] timestamp = new long[]{start, end};
            env.put("Timestamp", timestamp);
            return this;
        }

        public TrajectoryBuilder setCount(int paramCount) {
            env.put("count", paramCount);
            return this;
        }

        public TrajectoryBuilder setTimeout(int timeout) {

            env.put("timeout", timeout);
            return this;
        }


        public TrajectoryBuilder addTrajectory(final Queue<List<float[]>> paramTrajectory) {

            if (paramTrajectory != null) {
                // A null or empty queue leaves the builder unchanged.
                int trajectorySize = paramTrajectory.size();
                if (trajectorySize == 0) {
                    return this;
                }


                // Sized to the queue, after any earlier traces. Empty traces are skipped, leaving
                // null slots at the end of the array.
                trajectories = trajectories == null ? new HashMap[trajectorySize]
                        : Arrays.copyOf(trajectories, index + trajectorySize);

                for (List<float[]> trace : paramTrajectory) {

                    // Each point must hold at least four floats, and only the first four are
                    // copied.
                    int traceSize = trace.size();
                    if (traceSize <= 0) {
                        continue;
                    }

                    // 每个点保留三位小数
                    float[][] tempTraceData = new float[traceSize][4];
                    for (int i = 0; i < traceSize; i++) {
                        for (int j = 0; j < 4; j++) {
                            // The cast truncates toward zero: 1.23456 becomes 1234.56, then 1234,
                            // then 1.234, and -0.0019 becomes -0.001.
                            tempTraceData[i][j] = (int) (trace.get(i)[j] * 1000) / 1000f;
                        }
                    }

                    // index advances only for kept traces. With three traces where the second is
                    // empty, slots 0 and 1 are filled and slot 2 stays null.
                    trajectories[index] = new HashMap<>();
                    Map<String, Object> tmp = trajectories[index++];
                    tmp.put("point", tempTraceData);
                    tmp.put("orientation", "v");
                }
            }

            return this;
        }

        public String build() {
            // Each call rebuilds the JSON from the current env and trajectories, so setter calls
            // made after a build show up in the next one.
            data.put("env", env);
            data.put("trajectory", trajectories);
            return new JSONObject(data).toString();
        }
    }
}
