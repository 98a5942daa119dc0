/*
 * Shows the wallet detail page in the shared web activity. After the base class has parsed the
 * intent, the URL is forced to the wallet-detail link and backOrFinish is set to true.
 */
package com.zallerex.mobikeapp.activity.pay

import android.content.Intent
import com.zallerex.mobikeapp.web.AndroidWebActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder

/**
 * The wallet's detail page (its recharges and payments), opened from the wallet's detail menu item.
 */
class RechargeHistoryWebViewActivity : AndroidWebActivity() {

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        intentParams?.url = H5UrlBuilder.buildWalletDetailUrl()
        intentParams?.backOrFinish = true
    }
}
