/*
 * Builds full URLs by prefixing ApiClient.baseUrl and adds no separator.
 */
package com.zallerex.mobikeapp.net.common;

import com.zallerex.mobikeapp.net.network.okhttp.ApiClient;

public class ApiUrls {


    @Deprecated
    public static String withBaseUrl(String url) {
        return ApiClient.baseUrl + url;
    }

}
