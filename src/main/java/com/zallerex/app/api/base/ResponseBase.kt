/*
 * Holds the envelope fields Moshi reads from the JSON keys code and message. A response counts as
 * successful only when code equals 0.
 */
package com.zallerex.app.api.base

import com.squareup.moshi.Json

open class ResponseBase {
    @Json(name = "code")
    var code: Int = CODE_DEFAULT

    @Json(name = "message")
    var message: String = ""

    open fun isSuccessful() = code == CODE_SUCCESS

    override fun toString(): String {
        return "$code($message)"
    }

    companion object {
        const val CODE_SUCCESS = 0
        const val CODE_NEED_AUTH = 250
        /**
         * The starting value for code is not CODE_SUCCESS, so a body whose code is never set fails
         * isSuccessful.
         */
        const val CODE_DEFAULT = -1000
    }
}
