/*
 * Carries a server status code with the API message, warnings, request and optional body, and
 * classifies the code through boolean checks.
 */
package com.zallerex.mobikeapp.net.common

import com.zallerex.mobikeapp.data.WarnMessage

/**
 * The message handed to the parent is apiMessage, or an empty string when it is null, and the
 * request string doubles as the URL.
 */
class ApiStatusCodeException(override val code: Int, @JvmField val apiMessage: String?, @JvmField val warnMessages: List<WarnMessage>, val request: String, val body: String? = null) : ApiCodeException(code, request, apiMessage ?: "") {

    /**
     * Short form with no warnings and an empty request string.
     */
    constructor(code: Int, apiMessage: String?) : this(code, apiMessage, emptyList(), "")

    fun isServerError(): Boolean {
        // For example, code 404 counts as a server error here.
        return code == 502 || code == 404
    }

    fun isTroubledBikeError(): Boolean {
        return code == 115 || code == 116 || code == 105
    }

    fun isNeedAgreeChargeRule(): Boolean {
        return code == 123
    }

    fun isMTExclusiveBike(): Boolean {
        return code == 155
    }

    fun isForceMove(): Boolean {
        return code == 122 || code == 124 || code == 125
    }

    fun isBikeSleep(): Boolean {
        return code == 128
    }
}
