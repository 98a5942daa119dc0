/*
 * Holds ApiResponse<OrderCancelResponse> as a runtime type for Gson decoding.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.net.base.ApiResponse

class OrderCancelResponseTypeToken:TypeToken<ApiResponse<OrderCancelResponse>>()
