/*
 * Shows a cancelable web dialog for the URL stored under the "url" argument. A "close" bridge
 * command goes first to a CloseListener, and then every command, close included, is passed on to
 * the base class.
 */
package com.zallerex.mobikeapp.ebike.ui.discount

import android.os.Bundle
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.web.WebDialogFragment

class DiscountDialogFragment: WebDialogFragment(){
    companion object DiscountDialogCompanion{
        fun newInstance(url: String,
                        closeListener: CloseListener? = null): DiscountDialogFragment {

            val args = Bundle().apply {
                putString("url", url)
            }
            val fragment = DiscountDialogFragment().apply {
                arguments = args
            }
            this.closeListener = closeListener
            return fragment
        }

        /**
         * Kept in the companion, so all instances share one listener. Each newInstance call
         * replaces it, and onDetach of any instance clears it.
         */
        private var closeListener: CloseListener? = null
    }

    override fun isCancelable() = true

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun dispatchCommand(
        eventName: String,
        callback: BridgeResultCallback?,
        eventData: Any?
    ) {
        when (eventName) {
            "close" -> {
                closeListener?.onClose()
            }
        }
        super.dispatchCommand(eventName, callback, eventData)
    }

    override fun onDetach() {
        super.onDetach()
        closeListener = null
    }

    interface CloseListener {
        fun onClose()
    }
}
