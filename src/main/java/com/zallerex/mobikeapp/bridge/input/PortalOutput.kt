/*
 * The enum fixes each result's number, and its static helpers let Java read a code without going
 * through the constant.
 */
package com.zallerex.mobikeapp.bridge.input

/**
 * What a bridge call sends back to the page: a result code (one of [Result2]), a message, and the
 * payload as a JSON string, which the codec embeds as an object.
 */
class PortalOutput(val status: Int, val msg: String?, val data: String?) {

    /**
     * Codes are given explicitly, so reordering the constants keeps them, but changing a number
     * changes what pages receive.
     */
    enum class Result2(val code: Int) {
        SUCCESS(0),
        ERROR(1),
        DECODE_ERROR(2),
        EMPTY_DATA(3),
        CANCEL(4),
        DENIED(5),
        IMAGE_ERROR(6),
        SCAN_DECODE_ERROR(7),
        UNLOGIN(8),
        SSO_ERROR(9),
        BIND_SSO_ERROR(10);

        companion object {
            @JvmStatic fun successCode() = SUCCESS.code
            @JvmStatic fun errorCode() = ERROR.code
            @JvmStatic fun decodeErrorCode() = DECODE_ERROR.code
            @JvmStatic fun emptyDataCode() = EMPTY_DATA.code
            @JvmStatic fun cancelCode() = CANCEL.code
            @JvmStatic fun deniedCode() = DENIED.code
            @JvmStatic fun imageErrorCode() = IMAGE_ERROR.code
            @JvmStatic fun scanDecodeErrorCode() = SCAN_DECODE_ERROR.code
            @JvmStatic fun unloginCode() = UNLOGIN.code
            @JvmStatic fun ssoErrorCode() = SSO_ERROR.code
            @JvmStatic fun bindSsoErrorCode() = BIND_SSO_ERROR.code
        }
    }

    companion object {
        fun create(status: Int, msg: String?, data: String?) = PortalOutput(status, msg, data)
    }
}
