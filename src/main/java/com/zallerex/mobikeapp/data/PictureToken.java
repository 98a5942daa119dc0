/*
 * Gson model for a response whose "data" object carries a list of token strings, alongside the
 * shared response fields.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class PictureToken extends CommonResponse implements Serializable {
    @SerializedName("data")
    public Data data;
    public static class Data {
        @SerializedName("token")
        public List<String> token;
    }
}
