/*
 * Mixin for hosts that show a blocking progress dialog around Rx work and dispatch links for
 * results. Implementers supply the ProgressDialogs provider, and the member extensions hand a
 * Completable or Single, that provider and the copy text to the top-level blockByProgressDialog.
 */
package com.zallerex.mobikeapp.app

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.zallerex.android.app.AppServices
import com.zallerex.mobikeapp.app.theme.ProgressDialogs
import com.zallerex.mobikeapp.app.theme.blockByProgressDialog
import io.reactivex.Completable
import io.reactivex.Single

interface ModalHost : AppServices {
    var isFragmentShow: Boolean
    val modalUiProvider: ProgressDialogs
    /**
     * The default handler is bound to the main looper, so posted work runs on the UI thread.
     */
    override fun createMainHandler(): Handler {
        return Handler(Looper.getMainLooper())
    }

    /**
     * These member extensions can only be called inside an implementer's scope, and the default
     * copy is read from modalUiProvider at each call.
     */
    fun Completable.blockByProgressDialog(copy: String = modalUiProvider.blockingProgressDialogDefaultText): Completable =
            blockByProgressDialog(modalUiProvider, copy)

    fun <T> Single<T>.blockByProgressDialog(copy: String = modalUiProvider.blockingProgressDialogDefaultText): Single<T> =
            blockByProgressDialog(modalUiProvider, copy)

    /**
     * Dispatch a link, passing its result to callback
     */
    fun dispatchLinkForResult(link: String,
                              fromCid: String = "",
                              requestCode: Int,
                              callback: (Int, Intent?) -> Boolean)
}
