/*
 * Shows a web page in a dialog built on WebDialogFragment and reports a bridge "close" command to
 * a listener. newInstance puts the link under the "url" argument and stores the listener in the
 * companion, so the latest listener set serves every instance.
 */
package com.zallerex.mobikeapp.adx

import android.os.Bundle
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.web.WebDialogFragment

class AdxDialog : WebDialogFragment() {

    interface CloseListener {
        fun onClose()
    }

    override fun dispatchCommand(code: String, callback: BridgeResultCallback?, data: Any?) {
        when (code) {
            "close" -> closeListener?.onClose()
        }
        // Every command, "close" included, still reaches the base class after the listener runs.
        super.dispatchCommand(code, callback, data)
    }

    companion object {

        private const val ARG_DATA = "ARG_DATA"

        private var closeListener: CloseListener? = null

        fun setCloseListener(closeListener: CloseListener?) {
            Companion.closeListener = closeListener
        }

        internal fun newInstance(webLink: String, closeListener: CloseListener?): AdxDialog {
            val args = Bundle().apply {
                putString("url", webLink)
            }
            return AdxDialog().apply {
                arguments = args
                setCloseListener(closeListener)
            }
        }
    }
}
