/*
 * Carries a numeric Bluetooth unlock error code, appended to the message without a separator.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.net.common.ApiException

class BleUnlockException(
    val errorCode: Int,
    errorMessage: String,
    throwable: Throwable? = null
) : ApiException(errorMessage + "Error code is " + errorCode, throwable) {
}
