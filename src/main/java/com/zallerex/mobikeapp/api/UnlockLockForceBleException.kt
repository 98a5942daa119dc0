/*
 * Carries the UnlockResponse to whoever catches it, with an empty message.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.UnlockResponse
import com.zallerex.mobikeapp.net.common.ApiException

class UnlockLockForceBleException(val response: UnlockResponse) : ApiException("")
