/*
 * Opens the refund page for code 310 in the shared web activity, replacing any URL the intent
 * carried once the base class has read it. Unlike the wallet screens, it leaves backOrFinish as
 * the base class set it.
 */
package com.zallerex.mobikeapp.activity.pay

import android.content.Intent
import com.zallerex.mobikeapp.web.AndroidWebActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder

/**
 * Where a deposit refund goes on when the server answers 310 (it needs the account to refund to):
 * the refund page for that code, the page the other refund codes open in China.
 */
class RefundAccountActivity : AndroidWebActivity() {

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        intentParams?.url = H5UrlBuilder.buildRefundCodeUrl(310)
    }
}
