package com.zallerex.app.api.base

/**
 * 网络请求 业务异常
 */
data class ApiException(val httpStatus: Int = 200, val statusCode: Int = -1, override val message: String = "", val data: String = "") : Exception(message)
