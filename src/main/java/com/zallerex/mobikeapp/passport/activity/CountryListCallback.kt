/*
 * Turns the country-list HTTP reply into OperationalCountryListCache contents: a valid reply
 * replaces the cache with each entry's integer code and persists it, while a failed request or an
 * unusable reply reloads the cache from its persisted copy instead.
 */
package com.zallerex.mobikeapp.passport.activity

import com.zallerex.android.app.AppContext
import com.zallerex.common.model.asynchttp.StringHttpHandler
import com.zallerex.common.util.JsonUtils
import com.zallerex.mobikeapp.data.CountryListResponse
import com.zallerex.mobikeapp.data.OperationalCountryListCache
import okhttp3.Headers

class CountryListCallback : StringHttpHandler() {
    override fun onFailure(statusCode: Int, headers: Headers?, responseString: String, throwable: Throwable) {
        OperationalCountryListCache.deserialize(AppContext.getContext())
    }

    override fun onSuccess(statusCode: Int, headers: Headers?, responseString: String) {
        val countryListResponse = JsonUtils.fromJson(responseString, CountryListResponse::class.java)
        // A reply is valid only if it parsed, has code 0 and has a non-empty list; a null parse
        // result falls back just like onFailure.
        if (countryListResponse != null && 0 == countryListResponse.code && countryListResponse.list != null && !countryListResponse.list.isEmpty()) {
            val list = ArrayList<Int>()
            for (item in countryListResponse.list) {
                list.add(item.code)
            }
            // The cache is set before serialize so the stored copy holds the new codes.
            OperationalCountryListCache.set(list)
            OperationalCountryListCache.serialize(AppContext.getContext())
        } else {
            OperationalCountryListCache.deserialize(AppContext.getContext())
        }
    }
}
