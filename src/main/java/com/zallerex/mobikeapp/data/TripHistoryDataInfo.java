/*
 * Gson model for one page of trip history: a list of trips plus a timestamp from the lastTimes
 * key. A success check looks at both the response code and the list.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;
import java.util.List;

public class TripHistoryDataInfo extends CommonResponse implements Serializable {
    @SerializedName("lastTimes")
    public long pageTimeStamp;
    @SerializedName("object")
    public List<TripHistoryData> tripHistoryItems;

    /**
     * Code 0 with a page of trips is a success.
     */
    public boolean isSuccessful() {
        // A code of 0 with a missing object key still fails, so once this returns true callers can
        // read tripHistoryItems without a null check.
        return code == 0 && tripHistoryItems != null;
    }

    public static class TripHistoryData implements Serializable {
        /**
         * The trip's number, which also keys the next page of the history.
         */
        @SerializedName("tripid")
        public long tripId;
        @SerializedName("distance")
        public double rideDistance;
        @SerializedName("carbon")
        public double carbonEmission;
        @SerializedName("cost")
        public float rideCost;
        @SerializedName("orderid")
        public String orderId;
        @SerializedName("country")
        public int country;
        @SerializedName("bikeid")
        public String bikeId;
        @SerializedName("times")
        public long rideDate;

        /**
         * Kept as the server's string rather than parsed into a number.
         */
        @SerializedName("ridingtime")
        public String rideTimeInMin;
    }

}
