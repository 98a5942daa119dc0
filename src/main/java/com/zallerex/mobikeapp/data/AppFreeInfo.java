/*
 * Gson model whose "object" payload holds a "privilege" list of UserPrerogative entries.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.util.List;

public class AppFreeInfo extends CommonResponse {
    @SerializedName(value = "object")
    public AppFreeDetailInfo data;

    public class AppFreeDetailInfo {
        @SerializedName(value = "privilege")
        public List<UserPrerogative> prerogative;
    }
}
