/*
 * Turns an incoming NFC tag or VIEW link into a QR-code URL and keeps it in pendingQrCode, then
 * later, if the user is logged in, offers an unlock dialog for the bike code taken from that URL.
 * extractUrl has to run first to store the code. startUnlock reads the stored code and clears it
 * when it shows the dialog, and the dialog's confirm action hands the bike code to the caller's
 * callback through UnlockAction. The state lives in a singleton object, so the most recent
 * accepted link replaces any earlier one.
 */
package com.zallerex.mobikeapp.ui.nfc

import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import android.text.TextUtils

import com.zallerex.android.app.MessageAction
import com.zallerex.android.zallerexResources
import com.zallerex.common.util.LogUtils
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.theme.ProgressDialogs
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import zallerex.android.common.services.ServiceLocator

/**
 * Handles NFC-triggered links and whether they should auto launch unlocking.
 */
object NfcLinkHandler {

    /**
     * Set only by extractUrl, and only after NetworkUtils.isQrCodeUrl accepts the URL; startUnlock
     * clears it once it shows the dialog.
     */
    private var pendingQrCode: String? = null

    /**
     * Returns true and stores the URL only when the intent yields a URL that isQrCodeUrl accepts;
     * it returns false for a null intent, other actions or rejected URLs, and a rejected URL
     * leaves any earlier pending value in place.
     */
    fun extractUrl(intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }
        var url: String? = null
        // NFC tag case: the NDEF text payload is taken as the URL.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED == intent.action) {
            val text = NfcTextReader.getTextFromIntent(intent)
            if (!TextUtils.isEmpty(text)) {
                url = text
            }
        } else if (Intent.ACTION_VIEW == intent.action && intent.data != null) {
            val data = intent.data
            // Web links on this host are used whole.
            if (data != null && "http" == data.scheme && "www.bikeshare.example" == data.host) {
                url = data.toString()
            } else if (data != null && "zallerex" == data.scheme && "home" == data.host) {
                val path = data.path
                if (path!!.contains("/scan")) {
                    val text = data.getQueryParameter("text")
                    if (!TextUtils.isEmpty(text)) {
                        val uri = Uri.parse(text)
                        val bikeId = uri.getQueryParameter("bikeid")
                        if (!TextUtils.isEmpty(bikeId))
                            // The bikeid is taken from the parsed "text" URI checked above.
                            url = "http://www.bikeshare.example/download/app.html?b=" +
                                    bikeId
                        else if (!TextUtils.isEmpty(data.getQueryParameter("text")))
                            url = data.getQueryParameter("text")
                    }
                }
            }
        }
        if (NetworkUtils.isQrCodeUrl(url)) {
            pendingQrCode = url
            return true
        }
        return false
    }

    /**
     * Returns false without touching pendingQrCode when logged out, so the code survives until a
     * later call after login; it returns true only when the alert was shown.
     */
    fun startUnlock(context: ProgressDialogs, callback: (String) -> Unit): Boolean {
        if (!ServiceLocator.instance().accountService().isLoggedIn()) {
            return false
        }
        // element stays null when nothing valid is pending, which sends the call to the false
        // branch.
        val element = if (NetworkUtils.isQrCodeUrl(pendingQrCode))
            NetworkUtils.extractBikeCode(pendingQrCode) else null
        if (!TextUtils.isEmpty(element) && !TextUtils.isEmpty(pendingQrCode)) {
            LogUtils.logInfo("start unlock using immediateQrCode: $pendingQrCode")
            // Cleared before alerting so a repeated call cannot raise a second dialog for the same
            // code.
            pendingQrCode = null
            val title = zallerexResources.getString(R.string.zallerex_dialog_thirdparty_unlock_title)!!
            val message = zallerexResources.getString(
                R.string.zallerex_dialog_thirdparty_unlock_message, element)!!
            // Only the confirm button carries an action; the dismiss button gets no handler here.
            context.alert(title, message,
                MessageAction(R.string.zallerex_dialog_thirdparty_unlock_confirm, UnlockAction(element, callback)),
                MessageAction(R.string.zallerex_dialog_thirdparty_unlock_dismiss))
            return true
        }
        return false
    }


    /**
     * Used as the confirm action: when invoked it passes the bike code to the callback and skips a
     * null code.
     */
    private class UnlockAction(private val element: String?,
                               private val callback: (String) -> Unit) : () -> Unit {
        private fun notifyResult() {
            if (element != null) {
                callback(element)
            }
        }

        override fun invoke() {
            notifyResult()
        }

    }
}
