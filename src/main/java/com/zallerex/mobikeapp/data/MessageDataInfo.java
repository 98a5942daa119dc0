/*
 * Gson maps the message page answer onto public fields, renaming code, message and object to
 * result, errMsg and data.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's messages; the page sits under the "object" key.
 */
public class MessageDataInfo implements Serializable {
    @SerializedName("code")
    public int result;
    @SerializedName("message")
    public String errMsg;
    @SerializedName("object")
    public MessagePage data;

    /**
     * Code 0 with a page is a success.
     */
    public boolean isSuccessful() {
        // For example, code 0 with "object" null is not a success.
        return result == 0 && data != null;
    }

    public static class MessagePage implements Serializable {
        @SerializedName("records")
        public List<MessageData> records = new ArrayList<>();
    }

    public static class MessageData implements Serializable {
        @SerializedName("id")
        public long id;
        @SerializedName("title")
        public String title;
        @SerializedName("body")
        public String body;
        @SerializedName("image")
        public String image;
        @SerializedName("uri")
        public String uri;
        @SerializedName("timestamp")
        public long timestamp;
    }
}
