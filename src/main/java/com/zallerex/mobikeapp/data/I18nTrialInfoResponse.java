/*
 * Holds a trial period's start, end and remaining time, plus flags for whether a trial is allowed,
 * the user was notified and rides are free, all under "data". The whole response can be written
 * back to JSON through JsonUtils.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.common.util.LogUtils;
import com.zallerex.mobikeapp.sync.SyncSerializable;

import java.io.Serializable;

public class I18nTrialInfoResponse extends CommonResponse implements SyncSerializable, Serializable {

    public static class I18TrialInfo implements Serializable {
        /**
         * A constant of 10 days kept beside the trial fields.
         */
        public static final int NOTI_DAYS_BEFORE_EXPIRED = 10;

        @SerializedName("startTime")
        public long startTime;
        @SerializedName("endTime")
        public long endTime;
        /**
         * An int while startTime and endTime are long, so it cannot go beyond Integer.MAX_VALUE.
         */
        @SerializedName("remainTime")
        public int remainTime;
        @SerializedName("allowTrial")
        public boolean allowTrial;
        @SerializedName("notified")
        public boolean notified;
        @SerializedName("rideFree")
        public boolean rideFree;
    }

    @SerializedName("data")
    public I18TrialInfo data;


    @Override
    public String syncSerilizedJSONString() {
        LogUtils.logCallerInvoked();
        return JsonUtils.toJson(this);
    }
}
