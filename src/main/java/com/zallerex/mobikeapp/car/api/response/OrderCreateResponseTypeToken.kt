/*
 * Gives Gson the runtime type ApiResponse<OrderCreateResponse> for decoding.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse

class OrderCreateResponseTypeToken: TypeToken<ApiResponse<OrderCreateResponse>>()
