/*
 * Shows the wallet page in the shared web activity. The base class reads the intent first, then
 * the URL is replaced with the wallet link and backOrFinish is set to true.
 */
package com.zallerex.mobikeapp.activity.pay

import android.content.Intent
import com.zallerex.mobikeapp.web.AndroidWebActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder

/**
 * The wallet of an account outside the home country: the wallet's web page, which the domestic
 * wallet screen hands such accounts on to.
 */
class InternationalWalletActivity : AndroidWebActivity() {

    override fun handleIntent(intent: Intent?) {
        // This must run first, so the URL set below overrides whatever the intent carried.
        super.handleIntent(intent)
        intentParams?.url = H5UrlBuilder.buildMyWalletUrl()
        intentParams?.backOrFinish = true
    }
}
