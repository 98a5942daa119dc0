/*
 * Shows a cancelable web dialog for the URL under the "url" argument and turns its bridge commands
 * into a ProtocolListener answer: "response" confirms, "close" declines, and both dismiss the
 * dialog. The caller sets listener after newInstance, and onDestroy drops it.
 */
package com.zallerex.mobikeapp.ebike.ui.protocol

import android.content.DialogInterface
import android.os.Bundle
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.web.WebDialogFragment

class ProtocolDialogFragment : WebDialogFragment() {

    var listener: ProtocolListener? = null

    override fun dispatchCommand(
        eventName: String,
        callback: BridgeResultCallback?,
        eventData: Any?
    ) {
        // The base dispatchCommand is never called, so any event other than these two is dropped.
        // dismissAllowingStateLoss lets the dismiss go ahead even after the state has been saved.
        when (eventName) {
            "close" -> {
                listener?.onDismiss()
                dismissAllowingStateLoss()
            }

            "response" -> {
                listener?.onConfirm()
                dismissAllowingStateLoss()
            }
        }
    }

    override fun isCancelable() = true

    companion object ProtocolDialogCompanion {
        fun newInstance(url: String): ProtocolDialogFragment = ProtocolDialogFragment().apply {
            arguments = Bundle().apply {
                putString("url", url)
            }
        }
    }

    /**
     * A cancel also leads to onDismiss, so the listener's onDismiss can be called twice when
     * isReloading is true.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        listener?.onDismiss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // A plain dismiss reports a decline only while the base class's isReloading is set.
        if (isReloading) {
            listener?.onDismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        listener = null
    }

    interface ProtocolListener {
        fun onConfirm()
        fun onDismiss()
    }
}
