/*
 * Gson-mapped reply whose "object" array becomes list, with one entry per array element.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;
import java.util.List;

public class CountryListResponse extends CommonResponse implements Serializable {
    @SerializedName("object")
    public List<CountryListData> list;

    public class CountryListData implements Serializable {
        /**
         * A missing "code" key leaves 0, which CountryEnum.fromId reads as China.
         */
        @SerializedName("code")
        public int code;
    }
}
