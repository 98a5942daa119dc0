/*
 * An envelope whose payload is read from the JSON key data, defaulting to null.
 */
package com.zallerex.app.api.base

import com.squareup.moshi.Json

data class ResponseCommonD<T>(@Json(name = "data") val data: T? = null) : ResponseBase()
