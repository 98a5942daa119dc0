/*
 * The same envelope, but the payload is read from the JSON key object into obj.
 */
package com.zallerex.app.api.base

import com.squareup.moshi.Json

data class ResponseCommonO<T>(@Json(name = "object") val obj: T? = null) : ResponseBase()
