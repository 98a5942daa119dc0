/*
 * Gson model whose "object" key carries a single string, read into token, alongside the shared
 * response fields.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;

public class ReportIssueResponse extends CommonResponse implements Serializable {
    @SerializedName("object")
    public String token;


}
