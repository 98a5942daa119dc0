/*
 * Gson model whose "data" payload carries a list of strings from the "token" key. It is
 * Serializable so the response can be passed between components.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;
import java.util.List;

public class CommitReportResponse extends CommonResponse implements Serializable {
    @SerializedName(value = "data")
    public Data data;

    public static class Data {
        @SerializedName(value = "token")
        public List<String> tokens;
    }

}
