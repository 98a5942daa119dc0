/*
 * Carries the full generic type ApiResponse<NearByResponse> to Gson at runtime.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse

class NearByResponseTypeToken: TypeToken<ApiResponse<NearByResponse>>()
