/*
 * HTTP string handler that starts a user-authority sync through SyncService when the request
 * succeeds. A failure is ignored, with no retry, log or message.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.common.model.asynchttp.StringHttpHandler
import com.zallerex.mobikeapp.sync.SyncCategory
import com.zallerex.mobikeapp.sync.SyncService
import okhttp3.Headers

/** Authorities sync */
class SyncUserAuthorityCallback internal constructor() : StringHttpHandler() {
    override fun onSuccess(statusCode: Int, headers: Headers?, responseString: String) {
        SyncService.startSync(SyncCategory.USER_AUTHORITY)
    }

    override fun onFailure(statusCode: Int, headers: Headers?, responseString: String, throwable: Throwable) {
    }
}
