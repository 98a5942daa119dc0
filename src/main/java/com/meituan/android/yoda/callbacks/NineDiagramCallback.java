/*
 * Submits a NineDiagram verification under id 103 with the behavior string, then fetches the final
 * response from the notify URL. It turns the first reply's data into a next-verify, response-code
 * or empty-response call on the listener. NineDiagramBuilder prepares the behavior string from env
 * values (zone, client, dialog zone, dialog client, timestamps, count) plus one trajectory entry
 * per added point array. Success paths call the listener without a null check, so it must be set.
 */
package com.meituan.android.yoda.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.util.DisplayUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NineDiagramCallback extends ActivityCallback {

    private String behavior;
    private String token;

    public NineDiagramCallback(FragmentActivity context, ActionCallback listener, String behavior, String token) {
        super(context);
        this.listener = listener;
        this.behavior = behavior;
        this.token = token;
    }

    public void requestNineDiagram(final String requestCode) {
        // The request code is sent both as the call's request code and inside the extra fields,
        // along with the id "103".
        HashMap<String, String> additional = new HashMap<>();
        additional.put("behavior", behavior);
        additional.put("id", "103");
        additional.put("request_code", requestCode);

        NetworkHelper.getInstance().sendWithResult("NineDiagramVerifyCallback", 103, token, requestCode, "0", additional, new ResultCallback<YodaResult>() {
            @Override
            public void onSuccess(final String pRequestCode, final YodaResult result) {
                // The notify reply's body is not used; the decisions below read only the first
                // reply's data.
                sendRequest(pRequestCode, new ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(final String pRequestCode, ResponseBody result1) {
                        boolean isReportedResult = false;
                        if (result.data != null) {
                            Object nextVerifyMethodId = result.data.get("nextVerifyMethodId");
                            int nextMethodId;
                            if (nextVerifyMethodId != null) {
                                // A return of -2147483647 marks an id that did not parse, and the
                                // code then checks response_code instead, so a valid next id
                                // always wins.
                                nextMethodId = DisplayUtils.parseIntOrDefault(nextVerifyMethodId.toString(), -2147483647);
                                if (nextMethodId != -2147483647) {
                                    isReportedResult = true;
                                    listener.onNextVerify(pRequestCode, nextMethodId, null);
                                } else {
                                    nextVerifyMethodId = null;
                                }
                            }

                            if (nextVerifyMethodId == null) {
                                Object kittyResult = result.data.get("response_code");
                                if (kittyResult != null) {
                                    isReportedResult = true;
                                    listener.onYodaResponse(pRequestCode, kittyResult.toString());
                                }
                            }
                        }

                        // Reached when data is null or holds neither key, so success always
                        // produces exactly one listener call.
                        if (!isReportedResult) {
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
                listener.onError(requestCode, error);
            }
        });
    }

    /**
     * Collects env values and a trajectory array, which build wraps as "env" and "trajectory".
     */
    public static class NineDiagramBuilder {
        private Map<String, Object> env = new HashMap<>();
        private JSONArray trajectory = new JSONArray();

        /**
         * One map is shared across addPoint calls. Each call overwrites its "point" entry before
         * copying it into a new JSONObject.
         */
        private Map<String, Object> pointData = new HashMap<>();
        private Map<String, Object> extraData = new HashMap<>();

        private int pointCount = 0;

        public NineDiagramBuilder setZone(float paramX, float paramY) {
            float[] zone = new float[]{paramX, paramY};
            env.put("zone", zone);
            return this;
        }

        public NineDiagramBuilder setClient(float paramX, float paramY) {
            float[] client = new float[]{paramX, paramY};
            env.put("client", client);
            return this;
        }
        public NineDiagramBuilder setDialogZone(float paramX, float paramY) {
            float[] dialogZone = new float[]{paramX, paramY};
            env.put("dialogZone", dialogZone);
            return this;
        }

        public NineDiagramBuilder setDialogClient(float paramX, float paramY) {
            float[] dialogClient = new float[]{paramX, paramY};
            env.put("dialogClient", dialogClient);
            return this;
        }

        public NineDiagramBuilder setTimestamp(long start, long end) {
            long[] timestamp = new long[]{start, end};
            env.put("Timestamp", timestamp);
            return this;
        }

        /**
         * count is whatever the caller passes; addPoint does not change it.
         */
        public NineDiagramBuilder setCount(int paramCount) {
            env.put("count", paramCount);
            return this;
        }


        public NineDiagramBuilder addPoint(float[][] paramPoint) {

            // Each call appends one trajectory entry, so three addPoint calls yield three entries
            // in call order.
            pointData.put("point", paramPoint);

            JSONObject pointJson = new JSONObject(pointData);
            trajectory.put(pointJson);

            return this;
        }

        /**
         * Repeated build calls use the current env and trajectory, so points added after a build
         * appear in the next one.
         */
        public String build() {
            extraData.put("env", env);
            extraData.put("trajectory", trajectory);
            return new JSONObject(extraData).toString();
        }
    }
}
