/*
 * Captures the generic ApiResponse<TripDetailBean> type that Gson needs in fromJson.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse

class TripDetailBeanToken : TypeToken<ApiResponse<TripDetailBean>>()
