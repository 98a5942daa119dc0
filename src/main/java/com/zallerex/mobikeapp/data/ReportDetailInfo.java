/*
 * Gson model for a report's detail: its status, reply permission, ticket and bike ids, and a list
 * of messages. Each message has text, images and a timestamp that is formatted as a date for
 * display.
 */
package com.zallerex.mobikeapp.data;

import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.util.List;

public class ReportDetailInfo extends CommonResponse {
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("items")
        public List<ReportItem> items;

        @SerializedName("canReply")
        public int replyStatus;

        @SerializedName("status")
        public int status;

        @SerializedName("ticketId")
        public String reportId;

        @SerializedName("bikeId")
        public String bikeId;

        /**
         * Reads the int from the canReply key. Only 1 allows a reply; any other value, including 0
         * from a missing key, does not.
         */
        public boolean canReply() {
            return replyStatus == 1;
        }

        public boolean isDone() {
            return status == 1;
        }

    }

    public static class ReportItem {
        @SerializedName("userType")
        public int userType;
        @SerializedName("content")
        public String content;
        @SerializedName("createTime")
        public long createTime;
        @SerializedName("images")
        public List<String> images;

        public boolean isUser() {
            return userType == 0;
        }

        /**
         * Treats createTime as milliseconds since the epoch in the device's default time zone; for
         * example, 0 gives 1970-01-01 in UTC.
         */
        public CharSequence getFormatDateStr() {
            return DateFormat.format("yyyy-MM-dd", createTime);
        }
    }

}
