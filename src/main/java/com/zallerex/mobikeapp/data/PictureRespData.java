/*
 * Holds a list of file URLs returned under data.fileUrls, next to the fields inherited from
 * CommonResponse.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class PictureRespData extends CommonResponse implements Serializable {

    /**
     * The list is null when the key is missing.
     */
    public static class Data {
        @SerializedName("fileUrls")
        public List<String> fileUrls;
    }

    @SerializedName("data")
    public Data data;
}
