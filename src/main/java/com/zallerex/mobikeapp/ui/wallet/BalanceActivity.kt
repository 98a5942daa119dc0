/*
 * Shows the vendor balance web page inside the shared web activity by setting its URL and back
 * behaviour after the base class reads the intent, and reloads the page each time the screen
 * starts again after its first start.
 */
package com.zallerex.mobikeapp.ui.wallet

import android.app.Activity
import android.content.Intent
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.web.AndroidWebActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder

class BalanceActivity : AndroidWebActivity() {
    companion object Launcher {
        fun createIntent(parent: Activity) = Intent(parent, BalanceActivity::class.java)
    }


    private var firstStart = true

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)

        intentParams?.url = H5UrlBuilder.buildVendorBalanceUrl()
        intentParams?.backOrFinish = true

    }

    override fun onStart() {
        super.onStart()
        EventReporter.trackPage(FrontEnd.PageName.RECHARGE_BALANCE_PAGE)
        // The first onStart only clears the flag. Every later onStart, such as on returning from
        // another screen, reloads the web view so that the balance shown is current.
        if(firstStart){
            firstStart = !firstStart
        }
        else {
            webView.reload()
        }
    }
}
