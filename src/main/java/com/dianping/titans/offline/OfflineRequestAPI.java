/*
 * Retrofit interface that POSTs a JSONObject body to a URL given per call and decodes the reply
 * into a PageGroup.
 */
package com.dianping.titans.offline;

import com.dianping.titans.offline.entity.OfflineModels.PageGroup;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

import org.json.JSONObject;

public interface OfflineRequestAPI {

    @POST
    Call<PageGroup> getOfflineBundles(@Url String url, @Body JSONObject body);
}
