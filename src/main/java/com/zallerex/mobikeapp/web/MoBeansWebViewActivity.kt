/*
 * Shows a web page with back-or-finish and no-title flags forced on, and opens a mall URL when
 * none was passed in. Its bridge drops the page's menu add and remove handlers. On pages whose URL
 * does not contain h5/mobi, it turns the settings menu item into a button that loads an info page.
 */
package com.zallerex.mobikeapp.web

import android.content.Intent
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.bridge.PortalBridge

class MoBeansWebViewActivity : AndroidWebActivity() {

    companion object {}

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        // These flags are set after super.handleIntent returns, so they replace any values it
        // stored. The safe calls make every line a no-op when intentParams is null.
        intentParams?.backOrFinish = true
        intentParams?.noTitle = true
        if (TextUtils.isEmpty(intentParams?.url))
            intentParams?.url = H5UrlBuilder.buildMallSkipUrl()
    }

    override fun createWormhole(): PortalBridge {
        val wormhole = super.createWormhole()
        // With these two handler names unregistered, page calls to them are no longer answered by
        // this bridge instance.
        wormhole.unregisterHandler("menu.add")
        wormhole.unregisterHandler("menu.remove")
        return wormhole
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // An empty URL or one containing h5/mobi gets the base menu unchanged. Any other URL
        // reuses action_settings, and returning true keeps the menu shown.
        if (TextUtils.isEmpty(webView.url) || webView.url!!.contains("h5/mobi")) {
            return super.onPrepareOptionsMenu(menu)
        } else {
            val
                    shareMenuIten = menu.findItem(R.id.action_settings)
            shareMenuIten.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            shareMenuIten.isVisible = true
            shareMenuIten.setIcon(R.drawable.ic_store_guide)
            shareMenuIten.setOnMenuItemClickListener {
                webView.showPage(H5UrlBuilder.buildMobiInfoUrl())
                true
            }
        }
        return true
    }

}
